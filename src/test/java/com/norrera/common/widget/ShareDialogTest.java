/*
 * Checks that ShareDialog shows the server's refusal message in a toast, for both the copy-link
 * hash request and the WeChat share record, and that the dialog stays open. BoomBusHttpUtils is
 * pointed at a MeetingServer for app id "app-1", which is stopped after the test.
 */
package com.norrera.common.widget;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import cn.dalsano.pelnotec.sdk.bean.BMShareInfo;

import com.google.gson.Gson;
import com.http.BoomBusHttpUtils;
import com.norrera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MeetingServer;
import testsupport.HostApp;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private final MeetingServer server = new MeetingServer("app-1");

    @After
    public void stopServer() {
        server.stop();
    }

    private static String toast() {
        // Reads the message TextView inside the custom toast view; it is null when no toast has
        // been shown.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(cn.dalsano.pelnotec.R.id.tv_toast_messate)).getText().toString();
    }

    @Test
    public void aRefusedHashOrShareRecordIsToldInAToast() throws Exception {
        BoomBusHttpUtils.init("http://127.0.0.1:" + server.start(0));
        BMShareInfo info = new Gson().fromJson("{\"roomId\":\"12345678\",\"roomName\":\"Weekly\",\"wxShareEnable\":true,"
                + "\"lanchUserNickName\":\"Ann\",\"realStartTime\":1700000000}", BMShareInfo.class);
        new ShareDialog(HostApp.start(), info).show();
        Dialog dialog = ShadowDialog.getLatestDialog();

        server.refuse("POST /api/share/hash", "no hash today");
        dialog.findViewById(R.id.ll_dialog_share_copy).performClick();
        HostApp.waitFor("hash refusal", () -> "no hash today".equals(toast()));

        // Passing null lifts the hash refusal, so the toast checked next comes from the share
        // record refusal.
        server.refuse("POST /api/share/hash", null);
        server.refuse("POST /api/v1/user/share", "no share today");
        dialog.findViewById(R.id.ll_dialog_share_wx).performClick();
        HostApp.waitFor("share refusal", () -> "no share today".equals(toast()));
        // A refusal leaves the dialog showing.
        assertTrue(dialog.isShowing());
    }
}
