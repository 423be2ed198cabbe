/*
 * Static helpers used around server calls and attachments: AES encryption and decryption of
 * request and response text through AesCipher, logging only the encrypted form; request headers
 * carrying AppConfig.authToken; file name and path lookups from URIs; Base64 encoding of files and
 * bitmaps; and a JSON validity check. The methods keep no state between calls besides the static
 * pattern and the token they read, and can be called in any order.
 */
package com.galrenor.menatracks.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galrenor.menatracks.AesCipher;
import com.galrenor.menatracks.AppConfig;

public class FileUtils{
    // Matches file names with one of the supported attachment extensions
    public static String fileTypePattern = ".*\\.(jpe?g|png|txt|doc|pdf|zip|mp3|mp4|bmp|xls|docx)";

    /**
     * Only the encrypted text is logged, never the decrypted one. Returns null on any cipher or
     * I/O failure.
     */
    public static String decryptResponse(String response){
        // A new AesCipher is created on each call.
        AesCipher aesCipher = new AesCipher();

        try {
            Log.i("Response_en",response);
            return aesCipher.decrypt(response);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirrors decryptResponse: it logs the encrypted text under the tag "Request_en" and returns
     * it. All three catch blocks only print the stack trace, so any cipher or I/O failure ends at
     * the final return null.
     */
    public static String encryptRequest(String request){

        AesCipher aesCipher = new AesCipher();

        try {
            String encryptedRequest = aesCipher.encrypt(request);
            Log.i("Request_en",encryptedRequest);
            return encryptedRequest;
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException |
                NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the part of the URI path after its last '/', e.g. "/storage/docs/a.pdf" gives "a.pdf";
     * a path with no '/' is returned whole. If getPath gives null, lastIndexOf throws, the
     * exception is caught and null, not "", is returned, since result was already overwritten.
     */
    public static String getFileName(Context context, Uri uri) {
        String result="";
        try {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
            return result;
        } catch (Exception e){
            return result;
        }
    }

    /**
     * Uses the raw URI path only when the resolver gives no cursor. Otherwise it reads the DATA
     * column of the first row; an empty cursor or one without that column gives "".
     */
    public static String getFilePath(Context context, Uri uri){
        String result = "";
        // Null projection, selection and sort order ask for all columns of all matching rows.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if(cursor == null){
            result = uri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // moveToFirst is evaluated first, so an empty cursor leaves result as "" without
            // reading any column.
            if (cursor.moveToFirst() && idx != -1) result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }



    /**
     * Builds a new map on each call, and the token is read at call time, so a token changed later
     * shows up in the next headers built.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("content-type", "text/html");
        params.put("Authorization", AppConfig.authToken);
        return params;
    }

    public static String getUriFileName(Uri uri){

        return new File(uri+"").getName();

    }
    /**
     * Streams the file in 10240-byte chunks through a Base64 encoder into memory, so the whole
     * encoded text is held at once. Base64.DEFAULT wraps lines with newlines. If the file can't be
     * opened or read, the error is printed and "" is returned.
     */
    public static String encodeFileToBase64(File file) {
        String encoded="";
        try (InputStream inputStream = new FileInputStream(file.getAbsolutePath())) {
            int len = 0;
            byte[] buffer = new byte[10240];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(baos,Base64.DEFAULT);
            while ((len = inputStream.read(buffer)) != -1) {

                b64os.write(buffer, 0, len);

            }
            // Closing the Base64 stream writes the final partial group and padding into baos;
            // reading baos before this would lose the tail of the encoding.
            b64os.close();
            encoded = baos.toString();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encoded;
    }
    /**
     * Only "jpg", "jpeg" or "png" (trimmed, any case) is compressed, at quality 100. Any other
     * type leaves the stream empty and returns "".
     */
    public static String encodeBitmapToBase64(Bitmap image, String type) {
        Bitmap.CompressFormat compressFormat = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The type is trimmed and lowercased first, so " JPG " matches, while "jpg.png" matches
        // neither branch.
        if (type.trim().toLowerCase().matches("jpe?g")){
            compressFormat = Bitmap.CompressFormat.JPEG;
            image.compress(compressFormat, 100, byteArrayOutputStream);
        } else if (type.trim().toLowerCase().equals("png")){
            compressFormat = Bitmap.CompressFormat.PNG;
            image.compress(compressFormat, 100, byteArrayOutputStream);
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT adds line breaks, and an empty byte array encodes to "".
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Tries the text as an object, then as an array, and returns true if either parses. So "{}"
     * and "[1]" pass, while "abc" fails both and returns false.
     */
    public static boolean isValidJson(String json){
        try{
            new JSONObject(json);
            return true;
        }catch (JSONException e){
            try{
                new JSONArray(json);
                return true;
            }catch (JSONException ex){

            }
        }
        return false;
    }
}
