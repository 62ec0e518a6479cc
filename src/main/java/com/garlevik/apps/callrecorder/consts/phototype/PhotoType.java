/*
 * Picks which contact photo Utils.getContactPhotoUri builds a URI for.
 */
package com.garlevik.apps.callrecorder.consts.phototype;

/**
 * The forms a contact photo is looked up in, from the full display photo down to the thumbnail.
 */
public enum PhotoType {
    PHOTO_TYPE_REAL_IMAGE,
    PHOTO_TYPE_BASE64,
    PHOTO_TYPE_THUMBNAIL
}
