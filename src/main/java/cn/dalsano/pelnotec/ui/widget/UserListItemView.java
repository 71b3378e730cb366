/*
 * Binds one user row to a set of starting values and change streams, and keeps the row's views in
 * step while it is on screen. Each setter draws its value through the matching update method, ends
 * that field's old subscription, stores the new stream and subscribes on the main thread.
 * Detaching disposes and nulls every subscription. Attaching again subscribes only the stored
 * streams whose subscription is null. The mic icon is shared by the enable and level streams, and
 * the audioEnable field decides which of them may draw.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.util.DisposableUtil;
import cn.dalsano.pelnotec.util.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * One user row showing the avatar, name, permission flag and camera, mic and screen icons. Each
 * setter shows the current value at once, then follows its change stream while the row is
 * attached to a window.
 */
public class UserListItemView extends ConstraintLayout
{
    /**
     * Looked up once in init; the inflated layout must contain every id used there, or the update
     * methods will fail on a null view.
     */
    private ImageView mIvItemUserlistIcon;
    private TextView mTvItemUserlistTitle;
    private TextView mTvItemUserlistFlag;
    private ImageView mIvItemUserlistCamera;
    private ImageView mIvItemUserlistMic;
    private ImageView mIvItemUserlistScreen;

    /**
     * Null before the first bind of a field and after every detach; onAttachedToWindow treats null
     * as the sign to subscribe again.
     */
    private Disposable mNickNameDisposable;
    private Disposable mAudioEnableDisposable;
    private Disposable mAudioLevelDisposable;
    private Disposable mVideoEnableDisposable;
    private Disposable mScreenEnableDisposble;
    private Disposable mPermissionDisposable;

    // The change streams last set, followed again when the row is attached after a detach.
    private Observable<String> mNickNameChange;
    private Observable<Boolean> mAudioEnableChange;
    private Observable<Integer> mAudioLevelChange;
    private Observable<Boolean> mVideoEnableChange;
    private Observable<Boolean> mScreenEnableChange;
    private Observable<BCConstant.BCUserPermission> mPermissionChange;

    /**
     * isLocal picks the wording of the permission flag, and audioEnable holds the last mic state
     * so that level updates can be ignored while it is off.
     */
    private boolean isLocal = false;
    private boolean audioEnable = false;

    public UserListItemView(Context context) {
        super(context);
        init(context);
    }

    public UserListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public UserListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as the parent places the layout's views inside the row, so they exist
     * before any setter runs.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_userlist_view, this);
        mIvItemUserlistIcon = findViewById(R.id.iv_item_userlist_icon);
        mTvItemUserlistTitle = findViewById(R.id.tv_item_userlist_title);
        mTvItemUserlistFlag = findViewById(R.id.tv_item_userlist_flag);
        mIvItemUserlistCamera = findViewById(R.id.iv_item_userlist_camera);
        mIvItemUserlistMic = findViewById(R.id.iv_item_userlist_mic);
        mIvItemUserlistScreen = findViewById(R.id.iv_item_userlist_screen);
    }

    public void setNickName(String nickName, Observable<String> nickNameChange)
    {
        // The value is drawn at once, so the row is correct even before the stream emits.
        updateNickName(nickName);

        // A reused row has to stop following the previous user's stream before it follows the new
        // one, or both would write to the same view.
        DisposableUtil.dispose(mNickNameDisposable);
        mNickNameChange = nickNameChange;
        mNickNameDisposable = nickNameChange
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateNickName);
    }

    public void setAudioEnable(boolean audioEnable, Observable<Boolean> audioEnableChange)
    {
        // This also records audioEnable, which later decides whether audio level changes are
        // drawn.
        updateAudioEnable(audioEnable);

        DisposableUtil.dispose(mAudioEnableDisposable);
        mAudioEnableChange = audioEnableChange;
        mAudioEnableDisposable = audioEnableChange
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateAudioEnable);
    }

    public void setVideoEnable(boolean videoEnable, Observable<Boolean> videoEnableChange)
    {
        updateVideoEnable(videoEnable);

        DisposableUtil.dispose(mVideoEnableDisposable);
        mVideoEnableChange = videoEnableChange;
        mVideoEnableDisposable = videoEnableChange
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateVideoEnable);
    }

    public void setPermission(boolean isLocal, BCConstant.BCUserPermission permission, Observable<BCConstant.BCUserPermission> permissionChange)
    {
        // isLocal is set before updatePermission because it chooses between the local and remote
        // texts. It also applies to every later emission of the stream.
        this.isLocal = isLocal;
        updatePermission(permission);

        DisposableUtil.dispose(mPermissionDisposable);
        mPermissionChange = permissionChange;
        mPermissionDisposable = permissionChange
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updatePermission);
    }

    /**
     * There is no starting level, so the icon is reset to level 0. If the mic is already off, the
     * call returns early and the closed icon stays, so this is best called after setAudioEnable.
     */
    public void setAudioLevel(Observable<Integer> audioLevelChange)
    {
        updateAudioLevel(0);

        DisposableUtil.dispose(mAudioLevelDisposable);
        mAudioLevelChange = audioLevelChange;
        mAudioLevelDisposable = audioLevelChange
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateAudioLevel);
    }

    public void setScreenEnable(boolean screenEnable, Observable<Boolean> screenEnableChange)
    {
        updateScreenEnable(screenEnable);

        DisposableUtil.dispose(mScreenEnableDisposble);
        mScreenEnableChange = screenEnableChange;
        mScreenEnableDisposble = screenEnableChange
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateScreenEnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A row bound while detached follows its streams already; one attached again without a
        // new bind (a cached row) follows the streams it had again.
        if (mNickNameChange != null && mNickNameDisposable == null) {
            // Each stream is paired with the update method of its setter, so a reattached row
            // draws exactly what it drew before the detach.
            mNickNameDisposable = mNickNameChange.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateNickName);
        }
        if (mAudioEnableChange != null && mAudioEnableDisposable == null) {
            mAudioEnableDisposable = mAudioEnableChange.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateAudioEnable);
        }
        if (mVideoEnableChange != null && mVideoEnableDisposable == null) {
            mVideoEnableDisposable = mVideoEnableChange.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateVideoEnable);
        }
        if (mPermissionChange != null && mPermissionDisposable == null) {
            mPermissionDisposable = mPermissionChange.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updatePermission);
        }
        if (mAudioLevelChange != null && mAudioLevelDisposable == null) {
            mAudioLevelDisposable = mAudioLevelChange.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateAudioLevel);
        }
        if (mScreenEnableChange != null && mScreenEnableDisposble == null) {
            mScreenEnableDisposble = mScreenEnableChange.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateScreenEnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The streams outlive the row, so they are let go while it is off the window.
        DisposableUtil.dispose(mNickNameDisposable);
        DisposableUtil.dispose(mAudioEnableDisposable);
        DisposableUtil.dispose(mVideoEnableDisposable);
        DisposableUtil.dispose(mPermissionDisposable);
        DisposableUtil.dispose(mAudioLevelDisposable);
        DisposableUtil.dispose(mScreenEnableDisposble);
        // Without these nulls, the checks in onAttachedToWindow would see old, disposed
        // subscriptions and never follow the streams again.
        mNickNameDisposable = null;
        mAudioEnableDisposable = null;
        mVideoEnableDisposable = null;
        mPermissionDisposable = null;
        mAudioLevelDisposable = null;
        mScreenEnableDisposble = null;
    }

    /**
     * The avatar has no stream, so it changes only when this is called again.
     */
    public void setAvatar(String imgUrl)
    {
        ViewUtils.setAvatar(getContext(), mIvItemUserlistIcon, imgUrl);
    }

    private void updateNickName(String nickName)
    {
        mTvItemUserlistTitle.setText(nickName);
    }

    /**
     * The open icon set here stands until the next level update replaces it. The closed icon also
     * blocks level updates through audioEnable.
     */
    private void updateAudioEnable(boolean enable)
    {
        audioEnable = enable;
        if (enable) {
            mIvItemUserlistMic.setImageResource(R.mipmap.iv_meeting_ul_mic_0);
        } else {
            mIvItemUserlistMic.setImageResource(R.mipmap.iv_meeting_ul_mic_close);
        }
    }

    private void updateVideoEnable(boolean enable)
    {
        if (enable) {
            mIvItemUserlistCamera.setImageResource(R.mipmap.iv_meeting_ul_camera_open);
        } else {
            mIvItemUserlistCamera.setImageResource(R.mipmap.iv_meeting_ul_camera_close);
        }
    }

    /**
     * A local row always shows the flag, with master, manager or plain "me" text. A remote row
     * shows it only for MASTER or MANAGER; otherwise it is cleared and GONE so it takes no space.
     * Any other value, null included, takes the else branches.
     */
    private void updatePermission(BCConstant.BCUserPermission permission)
    {
        if (isLocal) {
            ViewUtils.setViewVisibility(mTvItemUserlistFlag, View.VISIBLE);
            if (permission == BCConstant.BCUserPermission.MASTER) {
                mTvItemUserlistFlag.setText(getResources().getString(R.string.string_permission_title_me_master));
            } else if (permission == BCConstant.BCUserPermission.MANAGER) {
                mTvItemUserlistFlag.setText(getResources().getString(R.string.string_permission_title_me_manager));
            } else {
                mTvItemUserlistFlag.setText(getResources().getString(R.string.string_permission_title_me));
            }
        } else {
            if (permission == BCConstant.BCUserPermission.MASTER) {
                ViewUtils.setViewVisibility(mTvItemUserlistFlag, View.VISIBLE);
                mTvItemUserlistFlag.setText(getResources().getString(R.string.string_permission_title_master));
            } else if (permission == BCConstant.BCUserPermission.MANAGER) {
                ViewUtils.setViewVisibility(mTvItemUserlistFlag, View.VISIBLE);
                mTvItemUserlistFlag.setText(getResources().getString(R.string.string_permission_title_manager));
            } else {
                mTvItemUserlistFlag.setText("");
                ViewUtils.setViewVisibility(mTvItemUserlistFlag, View.GONE);
            }
        }
    }

    private void updateAudioLevel(int audioLevel)
    {
        // With the mic off, level updates are dropped so they cannot replace the closed icon with
        // a level icon.
        if (!audioEnable) return;
        mIvItemUserlistMic.setImageResource(ViewUtils.getAudioLevelULIcon(audioLevel));
    }

    private void updateScreenEnable(boolean screenEnable)
    {
        if (screenEnable) {
            ViewUtils.setViewVisibility(mIvItemUserlistScreen, View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the other icons in the row do
            // not shift when screen sharing toggles.
            ViewUtils.setViewVisibility(mIvItemUserlistScreen, View.INVISIBLE);
        }
    }
}
