/*
 * Converts bitmaps, files and content URIs into byte arrays, creates timestamp-named files in
 * app-specific or shared external storage, and deletes files, in some cases also asking the media
 * scanner to rescan the removed path. URI input goes through getPathFromUri, which maps document,
 * content and file URIs to a filesystem path, querying providers through getDataColumn where
 * needed; convertURIToByteArray then reads that path with getByteArrayFromInputStream. Many
 * methods catch their exceptions and signal failure by returning null, an empty array or nothing,
 * so callers must check results. The class has no fields, so calls share no state.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.RequiresApi;
import androidx.core.os.EnvironmentCompat;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileHelper {

    /**
     * Compresses the bitmap as lossless PNG (PNG ignores the quality of 100) into memory and then
     * recycles it, so the caller's bitmap cannot be drawn again after a successful call. On any
     * exception the result is the initial empty array of length 0, not null, and a bitmap whose
     * compress threw is left unrecycled.
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        byte[] data = new byte[0];
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            data = stream.toByteArray();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads the whole file into memory one buffer at a time, appending only the len bytes each
     * read filled; a 2.5 MB file takes reads of 1 MB, 1 MB and 0.5 MB, then -1 ends the loop.
     * Returns null when opening or reading fails; try-with-resources closes the stream in both
     * cases.
     */
    public static byte[] convertFileToByteArray(File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024 * 1024; /* this is 1MB while 1024 is 1KB*/
            byte[] buffer = new byte[bufferSize];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs a filesystem path: a URI that getPathFromUri cannot map (null) raises an IOException
     * with no message instead of returning null. Open and read errors also propagate as
     * IOException, and the stream is closed either way.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static byte[] convertURIToByteArray(Context context, Uri selectedFileUri) throws IOException {
        String path = getPathFromUri(context, selectedFileUri);

        byte[] bytesSelectedFile;
        if (path == null) {
            throw new IOException();
        }
        File selectedFile = new File(path);
        try (InputStream inputStream = new FileInputStream(selectedFile)) {
            bytesSelectedFile = getByteArrayFromInputStream(inputStream);
        }
        return bytesSelectedFile;
    }

    /**
     * Picks the app's external pictures directory when type is "image" (any case) and the external
     * cache otherwise, falling back to internal cache when the external one is null or cannot be
     * created. After normalizing extension and prefix it asks File.createTempFile for a unique
     * empty file, which inserts a random number between the name and the extension.
     */
    public static File createFile(Context context, String extension, String prefix, String type) {

        File sdCard;
        if ("image".equalsIgnoreCase(type)) {
            sdCard = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            sdCard = context.getExternalCacheDir();
        }
        if (sdCard == null) {
            sdCard = context.getCacheDir();
        }
        if (!sdCard.exists() && !sdCard.mkdirs()) {
            sdCard = context.getCacheDir();
        }
        // Null or empty gives ".tmp"; "jpg" becomes ".jpg"; ".png" is kept as is.
        if (extension == null || extension.isEmpty()) {
            extension = ".tmp";
        } else {
            if (!extension.startsWith(".")) {
                extension = "." + extension;
            }
        }
        if (prefix == null) {
            prefix = "IMG";
        }
        /* remove any chars that can be weird*/
        prefix = prefix.replaceAll("[^a-zA-Z0-9_]", "");
        /* prefix must be atleast 3 chars */
        if (prefix.length() < 3) {
            // Padding with underscores keeps createTempFile from rejecting a short prefix: "a-b"
            // is stripped to "ab" and becomes "ab_", and a prefix of only symbols becomes "___".
            prefix = (prefix + "___").substring(0, 3);
        }
        // Locale.US keeps the timestamp digits ASCII whatever the device locale; the trailing
        // underscore separates it from the random number createTempFile adds.
        String fName = prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss"
                , Locale.US).format(new Date()) + "_";
        File tempFile;
        try {
            // createTempFile creates the file on disk, while the fallback below only builds a File
            // object, so a caller may get a path that does not exist yet.
            tempFile = File.createTempFile(fName, extension, sdCard);
        } catch (Exception e) {
            e.printStackTrace();
            /* if all else fails just create a simple file */
            tempFile = new File(sdCard, fName + System.currentTimeMillis() + extension);
        }

        return tempFile;
    }

    /**
     * A missing file is skipped without logging; otherwise the delete result is only logged, never
     * returned.
     */
    public static void deleteFile(String path) {
        File fileToDelete = new File(path);
        boolean deleted = false;
        // Check if the file exists, then delete
        if (fileToDelete.exists()) {
            deleted = fileToDelete.delete();
            if (deleted){
                Log.d("Delete","deleted successfully");
            }else {
                Log.d("Delete","failed");
            }
        }
    }

    /**
     * The try wraps the whole loop, so an exception on one URI stops deletion of all the remaining
     * ones. Each URI's path is used as a local file path.
     */
    private void deleteImage(ArrayList<Uri> mFileUri) {
        try {
            for (Uri file : mFileUri) {
                if (file.getPath() != null) {
                    File fileToDelete = new File(file.getPath());
                    if (fileToDelete.exists()) {
                        fileToDelete.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion failures are neither returned nor logged unless an exception is thrown.
     */
    private static void deleteLocalFile(File file) {
        try {
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null entries are skipped; each file is deleted independently, so one failure does not stop
     * the rest.
     */
    public static void deleteLocalFiles(File... files) {
        for (File file : files) {
            if (file != null) {
                deleteLocalFile(file);
            }
        }
    }

    /**
     * Uses the URI's path as a filesystem path, which matches a real file for file-scheme URIs. A
     * null URI throws NullPointerException inside the try and is only logged.
     */
    public static void deleteLocalImageFile(Uri mFileUri) {
        try {
            if (mFileUri.getPath() != null) {
                File fileToDelete = new File(mFileUri.getPath());
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller owns the stream and must close it. Reads to end of stream, so the whole content
     * is held in memory, and toByteArray makes a second copy of it.
     */
    public static byte[] getByteArrayFromInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024 * 1024; /* this is 1MB while 1024 is 1KB*/
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Reads the "_data" path column from the first row the provider returns for the query; a null
     * cursor or no rows give null. getColumnIndexOrThrow throws when the provider lacks that
     * column, and query errors propagate, but the finally block closes the cursor in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The prefix already carries a timestamp and createFile adds another, so the name holds two;
     * createFile's filter also strips any non-ASCII digits the default locale might produce. The
     * result is always a .jpg in the external pictures directory.
     */
    public static File getEditedFile(Context context, String fileExtension) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String prefix = String.format("JPEG_EDIT_%s", timeStamp);
        return FileHelper.createFile(context, ".jpg", prefix, "image");
    }

    /**
     * Same naming as getEditedFile but with the "JPEG_" prefix, always a .jpg in the external
     * pictures directory.
     */
    public static File getFile(Context context, String fileExtension) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String prefix = String.format("JPEG_%s", timeStamp);
        return FileHelper.createFile(context, ".jpg", prefix, "image");
    }

    /**
     * Builds the directory Know/fileName under shared external storage, creating each missing
     * level; the returned File is that directory, whether or not mkdirs succeeded.
     */
    public static File getFileForDataStorage(String fileName) {
        File knowFolder;
        File rootFolder = Environment.getExternalStorageDirectory();
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        knowFolder = new File(rootFolder, "Know");
        if (!knowFolder.exists()) {
            knowFolder.mkdirs();
        }
        File externalFolder = new File(knowFolder, fileName);
        if (!externalFolder.exists()) {
            externalFolder.mkdirs();
        }
        return externalFolder;
    }

    /**
     * Uses the same Know/externalDirectory layout and points at KNOW_HTML.html inside it without
     * creating the file. Returns null unless the storage holding that path reports MEDIA_MOUNTED.
     */
    public static File getHtmlFile(String externalDirectory) {
        File rootFolder = Environment.getExternalStorageDirectory();
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        File knowFolder = new File(rootFolder, "Know");
        if (!knowFolder.exists()) {
            knowFolder.mkdirs();
        }
        File fileDirectory = new File(knowFolder, externalDirectory);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        File htmlFile = new File(fileDirectory, "KNOW_HTML.html");
        String state = EnvironmentCompat.getStorageState(htmlFile);
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        } else {
            return htmlFile;
        }
    }

    /**
     * Decodes the Base64 text and writes the bytes to a new formImage temp .jpg in the app's
     * pictures directory. Malformed Base64 makes Base64.decode throw IllegalArgumentException out
     * of this method. If createTempFile fails the file stays null, the FileOutputStream
     * constructor throws, and the method returns null.
     */
    public static File getImageFile(Context context, String file) {
        byte[] fileAsBytes = Base64.decode(file, Base64.DEFAULT);
        File createdImageFile = null;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            createdImageFile = File.createTempFile("formImage", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(createdImageFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        OutputStream outStream = new BufferedOutputStream(fos);
        try {
            outStream.write(fileAsBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing flushes the buffered bytes to disk; a failure here is only logged and
                // the file is still returned.
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return createdImageFile;
    }

    /**
     * Content URIs ask their provider through ContentResolver.getType; any other scheme is guessed
     * from the lowercased extension in the URI string. Null URI, null scheme, no extension or an
     * unknown extension all give null.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() != null) {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        }
        return mimeType;
    }

    /**
     * Document URIs also use the content scheme, so they must be tested first; the generic content
     * branch would otherwise query a provider that may not serve the _data column.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String getPathFromUri(Context context, final Uri uri) {
        String selection = null;
        String[] selectionArgs;
        String type;
        String id;
        Uri contentUri;
        String docId;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                docId = DocumentsContract.getDocumentId(uri);
                // An id such as "primary:Download/a.pdf" splits into volume "primary" and relative
                // path "Download/a.pdf", giving the external storage root plus "/Download/a.pdf".
                // Other volumes fall through to the final return null.
                String[] split = docId.split(":");
                type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                id = DocumentsContract.getDocumentId(uri);
                // Current devices name a file "raw:<path>" or "msf:<row id>" instead of a download
                // number: the first is the path itself, the other is not resolved here.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                if (!TextUtils.isDigitsOnly(id)) {
                    return null;
                }
                contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                docId = DocumentsContract.getDocumentId(uri);
                // An id such as "image:42" gives type "image" and row id "42", looked up with
                // _id=42 in the matching MediaStore collection; any type other than image, video
                // or audio returns null.
                String[] split = docId.split(":");
                type = split[0];
                contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return null;
                }

                selection = "_id=?";
                selectionArgs = new String[]{split[1]};

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            // Return the remote address
            if (isGooglePhotosUri(uri))
                return uri.getLastPathSegment();

            // Other content URIs are queried directly for their _data path.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI's path is already the filesystem path.
            return uri.getPath();
        }
        // Reached for non-primary storage volumes, unrecognized document authorities and schemes
        // other than content or file.
        return null;
    }

    /**
     * Creates an empty PDF_<timestamp>_<random>.pdf in the app's external documents directory,
     * returning null if creation fails. The timestamp uses the default locale.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static File getPdfFile(Context context, String fileName) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileNameWithCode = "PDF_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File createdPdfFile = null;
        try {
            createdPdfFile = File.createTempFile(fileNameWithCode, ".pdf", storageDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createdPdfFile;
    }

    /**
     * Matches the authority of the platform downloads document provider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Matches the authority of the platform external storage document provider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Null or empty paths give false without touching the filesystem.
     */
    public static boolean isFileExists(String path) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * Matches one fixed authority; getPathFromUri returns the last path segment for such URIs
     * instead of querying _data.
     */
    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Matches the authority of the platform media document provider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Like the Context-free overload, but each deletion is followed by a media-scanner broadcast
     * so the media index drops the removed file.
     */
    public static void deleteLocalFiles(Context context, File... files) {
        for (File file : files) {
            if (file != null) {
                deleteLocalFile(file, context);
            }
        }
    }

    private static void deleteLocalFile(File file, Context context) {
        try {
            if (file != null && file.exists()) {
                file.delete();
                // The broadcast is sent whatever delete returned, since that result is not
                // checked.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Like the Context-free overload, plus a media-scanner broadcast for the path after the delete
     * call.
     */
    public static void deleteLocalImageFile(Context context, Uri mFileUri) {
        try {
            if (mFileUri.getPath() != null) {
                File fileToDelete = new File(mFileUri.getPath());
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileToDelete)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
