/*
 * Keeps a chat view in step with the room's chat message list, and passes outgoing text and close
 * requests to the meeting presenter. subscribe pushes the current list at once, then each new list
 * from the room state observable on the main thread. unSubscribe drops that stream. destroy clears
 * both references, after which list pushes, close and send do nothing.
 */
package cn.dalsano.pelnotec.ui.presenter;

import android.text.TextUtils;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;
import cn.dalsano.pelnotec.ui.contract.ChatContract;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.util.DisposableUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ChatPresenter implements ChatContract.Presenter {
    private ChatContract.View mView;
    private MeetingContract.Presenter mMcPresenter;

    private Disposable mChatMessageDisposable;

    public ChatPresenter(ChatContract.View view, MeetingContract.Presenter mcPresenter) {
        mView = view;
        mMcPresenter = mcPresenter;
    }

    @Override
    public void subscribe() {
        // The snapshot goes to the view first, so the current list shows without waiting for the
        // observable to emit.
        submitList(mMcPresenter.getBMRoom().getBMRoomStateVM().getChatMessageList());
        // The earlier subscription is disposed first, so repeated subscribe calls keep one stream
        // rather than stacking them.
        DisposableUtil.dispose(mChatMessageDisposable);
        mChatMessageDisposable = mMcPresenter.getBMRoom().getBMRoomStateVM().getChatMessageObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> submitList(list));
    }

    @Override
    public void unSubscribe() {
        DisposableUtil.dispose(mChatMessageDisposable);
        mChatMessageDisposable = null;
    }

    @Override
    public void close() {
        if (mMcPresenter == null) {
            return;
        }
        mMcPresenter.updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CHAT, BMConstants.UICheckState.FALSE);
    }

    @Override
    public void sendChatMessage(String text) {
        // TextUtils.isEmpty counts both null and "" as empty, so neither is sent.
        if (mMcPresenter == null || mMcPresenter.getBMRoom() == null || TextUtils.isEmpty(text)) {
            return;
        }
        mMcPresenter.getBMRoom().sendChatMessage(text);
    }

    /**
     * Lists that arrive after destroy has cleared the view are dropped.
     */
    private void submitList(List<BMMessageInfo> list) {
        if (mView == null) {
            return;
        }
        mView.submitList(list);
    }

    @Override
    public void destroy() {
        mMcPresenter = null;
        mView = null;
    }
}
