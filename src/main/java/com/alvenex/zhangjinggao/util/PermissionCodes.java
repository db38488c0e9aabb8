/*
 * Groups the Android permission arrays requested for each job: recording, scanning and face
 * sign-in with the camera, writing contacts, saving pictures, storage, and installing packages.
 */
package com.alvenex.zhangjinggao.util;

import android.Manifest;

/** The permissions each job asks for. */
public class PermissionCodes {
    public static final String[] PERMISSIONS_RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    /**
     * Scan and face sign-in ask for the same CAMERA permission, but each uses its own array.
     */
    public static final String[] PERMISSIONS_SCAN = {Manifest.permission.CAMERA};
    public static final String[] PERMISSIONS_FACE_SIGN = {Manifest.permission.CAMERA};
    public static final String[] PERMISSIONS_CONTACTS = {Manifest.permission.WRITE_CONTACTS};
    public static final String[] SAVE_PIC_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] INSTALL_PERMISSIONS = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
}
