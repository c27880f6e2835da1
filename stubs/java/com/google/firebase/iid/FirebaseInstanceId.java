// Stand-in for Firebase's instance id service: this installation's token is made once, at the
// first request, and kept for the life of the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instancia = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instancia;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            // A random 32-hex-digit value made here; real Firebase tokens come from its servers
            // and are kept across restarts.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return new Task<>(new InstanceIdResult(token), null);
    }
}
