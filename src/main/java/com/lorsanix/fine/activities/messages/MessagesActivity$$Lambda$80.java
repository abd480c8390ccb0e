/*
 * Forwards any Throwable given to a(Throwable) to the static MessagesActivity.access$14300. No
 * activity is held, so lambdaFactory$ always hands back the one instance built at class load.
 */
package com.lorsanix.fine.activities.messages;

import io.realm.ax;

final class MessagesActivity$$Lambda$80 implements ax {
    private static final MessagesActivity$$Lambda$80 instance;

    static {
        instance = new MessagesActivity$$Lambda$80();
    }

    private MessagesActivity$$Lambda$80() {
    }

    public static ax lambdaFactory$() {
        return instance;
    }

    @Override
    public void a(Throwable error) {
        MessagesActivity.access$14300(error);
    }
}
