package cn.dalsano.pelnotec.ui.contract;

import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;
import cn.dalsano.pelnotec.ui.base.BasePresenter;
import cn.dalsano.pelnotec.ui.base.BaseView;

import java.util.List;

/**
 * Chat panel: the view shows the room's messages, the presenter sends one or closes the panel.
 */
public class ChatContract {

    public interface View extends BaseView<Presenter> {

        void submitList(List<BMMessageInfo> list);
    }

    public interface Presenter extends BasePresenter {

        void close();

        void sendChatMessage(String text);
    }
}
