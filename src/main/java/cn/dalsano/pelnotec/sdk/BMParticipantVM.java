package cn.dalsano.pelnotec.sdk;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.ui.bean.BMUserDiff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The participants of the room in join order, and the user list built from them: the local user
 * first, then by role (host, co-host, others), then by join order.
 */
public class BMParticipantVM {

    private final LinkedHashMap<String, BMUser> users = new LinkedHashMap<>();
    private volatile BMUser localUser;

    private final Subject<List<BMUserDiff>> userDiffSubject = PublishSubject.<List<BMUserDiff>>create().toSerialized();

    public BMUser getLocalBMUser() {
        return localUser;
    }

    public synchronized int getUserCount() {
        return users.size();
    }

    public synchronized BMUser getUser(String userId) {
        if (userId == null) {
            return null;
        }
        return users.get(userId);
    }

    /**
     * Emits the sorted user list after every change and on updateSort.
     */
    public Observable<List<BMUserDiff>> getBMUserObservable() {
        return userDiffSubject;
    }

    public void updateSort() {
        userDiffSubject.onNext(buildList());
    }

    void setLocalUser(BMUser user) {
        synchronized (this) {
            localUser = user;
            users.put(user.getUserId(), user);
        }
    }

    void addUser(BMUser user) {
        synchronized (this) {
            users.put(user.getUserId(), user);
        }
    }

    BMUser removeUser(String userId) {
        synchronized (this) {
            return users.remove(userId);
        }
    }

    /**
     * Removes everyone but the local user.
     */
    synchronized void removeRemoteUsers() {
        users.clear();
        if (localUser != null) {
            users.put(localUser.getUserId(), localUser);
        }
    }

    synchronized List<BMUser> getUsers() {
        return new ArrayList<>(users.values());
    }

    private List<BMUserDiff> buildList() {
        List<BMUser> sorted = getUsers();
        Collections.sort(sorted, (u1, u2) -> Integer.compare(rank(u1), rank(u2)));
        List<BMUserDiff> list = new ArrayList<>();
        for (BMUser user : sorted) {
            // A projection device has only its screen stream, so its row follows that stream.
            String subjectTag = BMRoom.isTouping(user) ? user.getUserId() + BMRoom.SCREEN_SUFFIX : user.getUserId();
            BMUserDiff diff = new BMUserDiff(user);
            diff.setPosition(list.size());
            diff.setDiff(user.getUserId());
            diff.setSubjetTag(subjectTag);
            diff.setNickName(user.getNickName());
            diff.setAudioEnable(user.getAudioEnable(subjectTag));
            diff.setVideoEnable(user.getVideoEnable(subjectTag));
            diff.setHasScreen(user.getScreenEnable());
            diff.setPermission(user.getPermission());
            list.add(diff);
        }
        return list;
    }

    /**
     * 0 for the local user, then 1 + the permission's rank (host before co-host before others);
     * Collections.sort is stable, so equal ranks keep join order.
     */
    private static int rank(BMUser user) {
        if (user.isLocal()) {
            return 0;
        }
        BCConstant.BCUserPermission permission = user.getPermission();
        return 1 + (permission == null ? BCConstant.BCUserPermission.OTHER.ordinal() : permission.ordinal());
    }
}
