/*
 * Checks that the address-book screen and the invite panel inside a meeting both host the
 * RootAddressBookInvite JS component and that the module's popSelf closes each. The screen is
 * built directly from an Intent. The panel appears after the SDK's meeting handle listener is
 * asked to switch to the invite UI, in a meeting entered through HostApp against a local meeting
 * server, which tearDown leaves and stops.
 */
package com.norrera.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.dalsano.pelnotec.opensdk.PelnoTec;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingHandleListener.TypeSwitchUI;

import com.facebook.react.ReactRootView;
import com.norrera.MainActivity;
import com.norrera.R;
import com.norrera.fragment.AddressBookFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.MeetingServer;
import testsupport.HostApp;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    private final MeetingServer server = new MeetingServer("app-1");

    @After
    public void tearDown() {
        HostApp.leave();
        server.stop();
    }

    /** The address-book screen and the invite panel over the meeting show the JS address book; JS closes each with popSelf. */
    @Test
    public void addressBookScreenAndInvitePanelOpenAndPopSelfClosesThem() throws Exception {
        String base = "http://127.0.0.1:" + server.start(0);
        MainActivity main = HostApp.start();
        // The intent carries only roomId. The launch props must pass it on and report isInMeeting
        // as true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class).putExtra("roomId", "12345678");
        AddressBookActivity screen = Robolectric.buildActivity(AddressBookActivity.class, intent).setup().get();
        Bundle props = screen.getReactRootView().getAppProperties();
        assertEquals("RootAddressBookInvite", screen.getReactRootView().getJSModuleName());
        assertEquals("12345678", props.getString("roomId"));
        assertTrue(props.getBoolean("isInMeeting"));
        // popSelf(false) must finish the address-book screen.
        HostApp.module().popSelf(false);
        assertTrue(screen.isFinishing());

        // The room has to exist on the server before the meeting is entered with the owner token.
        server.addMeeting("12345678", null, "owner-token");
        CustomMeetingActivity meeting = HostApp.enter(main, HostApp.meetingArgs(base, "owner-token", "12345678")).get();
        // Null is passed for the last two arguments. After the looper runs, the panel must sit in
        // the flMeetingExtend container.
        PelnoTec.getOpenSdkConfig().getOnMeetingHandleListener().onSwitchUI(meeting, TypeSwitchUI.TYPE_INVITE, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        AddressBookFragment panel = (AddressBookFragment) meeting.getSupportFragmentManager().findFragmentById(R.id.flMeetingExtend);
        assertEquals("RootAddressBookInvite", ((ReactRootView) panel.getView()).getJSModuleName());
        // The same popSelf call must now remove the fragment rather than finish an activity.
        HostApp.module().popSelf(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isAdded());
    }
}
