/*
 * Stand-in for Firebase's InstanceIdResult (a push host SDK no registry serves): what
 * FirebaseInstanceId.getInstanceId() delivers.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
