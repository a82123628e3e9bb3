package com.pelbeza.culliganap.permissionutils;

/**
 * What to do once runtime permissions are answered: onGranted when all were granted, else
 * onDenied.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied();
}
