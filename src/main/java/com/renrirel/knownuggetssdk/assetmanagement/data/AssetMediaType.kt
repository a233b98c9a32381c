/*
 * The four media kinds that NoteAttachment uses to type an attachment.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

enum class AssetMediaType {
    IMAGE,
    VIDEO,
    DOCUMENT,
    AUDIO
}
