/*
 * Uploads the basket's postcards to the server over HTTPS on a background thread, then sends the
 * order and returns the server's redirect location. doInBackground reads the cards whose file
 * still needs sending and sums their file sizes. It then uploads each photo through uploadPhoto
 * and stores the returned server id locally. Next it rereads all saved but unsent cards and posts
 * them, with every recipient, through uploadOrder. Both requests stream through a counting
 * multipart entity whose byte counts reach onProgressUpdate, which turns them into a percentage
 * using mSizeMilestone and mLengthToUpload. The result object tells onPostExecute the outcome: a
 * String on success, an Exception on failure, null on cancellation.
 */
package lu.belviria.smartpostcard.services;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Scanner;

import javax.net.ssl.SSLContext;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.models.entity.Country;
import lu.belviria.smartpostcard.models.entity.Recipient;
import lu.belviria.smartpostcard.utils.CountingMultipartEntity;
import lu.belviria.smartpostcard.utils.SmartPostcardUpload;
import lu.belviria.smartpostcard.utils.incident.IncidentServerException;
import lu.belviria.smartpostcard.utils.incident.IncidentServerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.BasicHttpParams;

public class UploadBasketAsyncTask extends AsyncTask<Integer, Long, Object> {

    // **********************************************************
    // *** INTERFACE ********************************************
    // **********************************************************

    public interface OnUploadedBasketListener {
        /**
         * Receives the Location value from the order request's redirect.
         */
        void onUploadCompleted(String value);

        void onUploadFailed(Exception exception);

        void onUploadCanceled();

        void onUploadProgress(long completed);
    }

    // **********************************************************
    // *** CONSTANTES *******************************************
    // **********************************************************

    public static int EXPIRATION_TIME = 1000 * 60 * 60 * 24 * 7; // 1 semaine

    // **********************************************************
    // *** FIELDS ***********************************************
    // **********************************************************

    private final Context mContext;
    private final OnUploadedBasketListener mListener;

    /**
     * Bytes of photos already fully sent. It is added to the current request's live byte count to
     * get overall progress.
     */
    private long mSizeMilestone = 0;
    /**
     * Total bytes expected. Starting at 1000 rather than 0 means the division in onProgressUpdate
     * never divides by zero, even with no cards.
     */
    private long mLengthToUpload = 1000;

    // **********************************************************
    // *** PUBLIC CONSTRUCTORS **********************************
    // **********************************************************

    public UploadBasketAsyncTask(Context context, OnUploadedBasketListener listener) {
        mContext = context;
        mListener = listener;
    }

    // **********************************************************
    // *** METHODE **********************************************
    // **********************************************************

    private String readResponse(HttpResponse resp) throws IOException {
        // Reads the whole body as UTF-8 and joins lines with single newlines, dropping any
        // trailing newline. An empty body gives an empty string.
        HttpEntity entity = resp.getEntity();
        Scanner scanner = new Scanner(entity.getContent(), "UTF-8");
        StringBuilder responseData = new StringBuilder();

        while (scanner.hasNextLine()) {
            if (responseData.length() > 0)
                responseData.append("\n");
            responseData.append(scanner.nextLine());
        }

        return responseData.toString();
    }

    private String uploadOrder(ArrayList<Card> cards) throws Exception {

        // Get the order id
        HttpClientParams.setRedirecting(new BasicHttpParams(), false);


        // Each request builds its own client on the system default SSL context, with
        // browser-compatible host name checking.
        SSLContext sslcontext = SSLContexts.createSystemDefault();

        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                sslcontext,
                SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        HttpClient client = HttpClientBuilder.create()
                .setSSLSocketFactory(sslsf)
                .build();
        // The path carries the configured language code.
        HttpPost post = new HttpPost(String.format("https://smartpostcard.example/%s/card/create", SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguage().getCode()));

        // The counting entity reports the bytes written so far, which reach onProgressUpdate
        // through publishProgress.
        MultipartEntity entity = new CountingMultipartEntity(new CountingMultipartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                publishProgress(num);
            }
        });

        String phoneId = SmartPostcardApplication.getCurrent().getPhoneId();
        // The secure code is the MD5, computed by SmartPostcardUpload, of the phone id followed by
        // a fixed suffix. It is sent beside the phone id.
        String secureCode = SmartPostcardUpload.md5(phoneId + "SECURE_CODE_SALT_PLACEHOLDER");
        entity.addPart("PhoneId", new StringBody(phoneId));
        entity.addPart("SecureCode", new StringBody(secureCode));
        entity.addPart("Platform", new StringBody("Android"));
        entity.addPart("Version", new StringBody(SmartPostcardUpload.getVersionName(mContext)));

        // index numbers the lines across all cards, not per card. Two cards with three and two
        // recipients give lines[0] to lines[4], one line per recipient.
        int index = 0;
        for (Card card : cards) {

            Cursor cursor = SmartPostcardContentProvider.QueryCard.getRecipientsOfCard(mContext.getContentResolver(), card._id);

            // A null cursor aborts the whole order; doInBackground catches the exception.
            if (cursor == null)
                throw new NullPointerException("Problem when retrieving recipient from content provider");
            while (cursor.moveToNext()) {

                Recipient recipient = new Recipient(cursor);

                entity.addPart("lines[" + index + "].FirstName", new StringBody(recipient.first_name, Charset.defaultCharset()));
                entity.addPart("lines[" + index + "].LastName", new StringBody(recipient.last_name, Charset.defaultCharset()));

                // Adresse
                StringBuilder streetAndNumber = new StringBuilder();
                // The street field is the street, a space, the number, then the localized box
                // label and box value when a box is set.
                streetAndNumber.append(recipient.number);
                if (recipient.box != null && recipient.box.length() > 0)
                    streetAndNumber.append(" " + mContext.getString(R.string.mp_recipient_form_box) + " " + recipient.box);
                entity.addPart("lines[" + index + "].StreetAndNumber", new StringBody(recipient.street + " " + streetAndNumber.toString(), Charset.defaultCharset()));
                entity.addPart("lines[" + index + "].ZipCode", new StringBody(recipient.zip, Charset.defaultCharset()));
                entity.addPart("lines[" + index + "].City", new StringBody(recipient.city, Charset.defaultCharset()));

                // Message
                String message = card.message;
                // A card without a message sends an empty field rather than null.
                if (message == null)
                    message = "";
                entity.addPart("lines[" + index + "].Message", new StringBody(message, Charset.defaultCharset()));

                // Id de la photo
                entity.addPart("lines[" + index + "].PhotoId", new StringBody(Integer.toString(Integer.parseInt(card.server_id)), Charset.defaultCharset()));

                entity.addPart("lines[" + index + "].Company", new StringBody(recipient.society, Charset.defaultCharset()));
                entity.addPart("lines[" + index + "].state", new StringBody(recipient.state, Charset.defaultCharset()));

                // Country by code
                Country country = SmartPostcardContentProvider.QueryCountry.getCountryByCode(mContext.getContentResolver(), recipient.country);

                // On ne garde que la partie du code iso avant le tiret
                String isoCode = country.iso;
                // Only the part before the first hyphen is sent, so "AB-CD" becomes "AB".
                if (isoCode.contains("-")) {
                    isoCode = isoCode.substring(0, isoCode.indexOf("-"));
                }
                entity.addPart("lines[" + index + "].CountryCodeIso", new StringBody(isoCode, Charset.defaultCharset()));

                // Country by name in english
                Country countryForName = SmartPostcardContentProvider.QueryCountry.getCountryByCode(mContext.getContentResolver(), recipient.country);
                // The English country name is sent in upper case, using the default locale.
                entity.addPart("lines[" + index + "].CountryNameEn", new StringBody(countryForName.name_en.toUpperCase(), Charset.defaultCharset()));

                index++;
            }
            cursor.close();
        }

        post.setEntity(entity);
        HttpResponse response = client.execute(post);

        int status = response.getStatusLine().getStatusCode();
        // The server signals success with a 302 redirect. Any other status becomes an exception
        // carrying the status, the content type and the body.
        if (status != HttpURLConnection.HTTP_MOVED_TEMP) {
            String output = readResponse(response);
            throw new Exception("Le statut de retour est " + status + " et devrait être 302 (" + response.getEntity().getContentType().getValue() + ").\n\n" + output);
        }

        // The first Location header becomes the task's success result, passed on to
        // onUploadCompleted.
        return response.getHeaders("Location")[0].getValue();
    }

    private int uploadPhoto(File file, int modelId) throws Exception {
        try {
            SSLContext sslcontext = SSLContexts.createSystemDefault();

            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                    sslcontext,
                    SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpClient client = HttpClientBuilder.create()
                    .setSSLSocketFactory(sslsf)
                    .build();

            String url = String.format("https://smartpostcard.example/%s/card/createphoto", SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguage().getCode());

            // Appends the orientation query parameter with the right separator. doInBackground
            // always passes 0.
            url += url.contains("?") ? '&' : '?';
            url += "orientation=" + modelId;

            HttpPost post = new HttpPost(url);

            MultipartEntity entity = new CountingMultipartEntity(new CountingMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    publishProgress(num);
                }
            });
            // The photo is the only part of this request.
            entity.addPart("photo", new FileBody(file));
            post.setEntity(entity);
            HttpResponse response = client.execute(post);

            // Retour = l'id de la photo sur le serveur
            String output = readResponse(response);

            // The body must be a bare integer. Anything else throws NumberFormatException, which
            // is logged and rethrown to doInBackground.
            int photoId = Integer.parseInt(output);

            return photoId;

        } catch (Exception e) {
            Log.e("UploadActivity", "Impossible d'uploader la photo", e);
            throw e;
        }
    }

    // **********************************************************
    // *** METHODES : ASYNCTASK *********************************
    // **********************************************************

    @Override
    protected void onPostExecute(Object result) {

        // Null means cancelled and an Exception means failure. Any other result is taken as the
        // order's location string.
        if (result == null)
            mListener.onUploadCanceled();
        else if (result instanceof Exception)
            mListener.onUploadFailed(((Exception) result));
        else
            mListener.onUploadCompleted((String) result);
    }

    @Override
    protected Object doInBackground(Integer... params) {
        ArrayList<Card> cards = new ArrayList<>();

        // Récupère les cartes non envoyé ou différence de version de fichier
        Cursor cursor = SmartPostcardContentProvider.QueryCard.getCardWithDifferentFileToSend(mContext.getContentResolver(), EXPIRATION_TIME);
        if (cursor == null)
            return new NullPointerException("Problem when retrieving card from content provider");
        while (cursor.moveToNext()) {
            cards.add(new Card(cursor));
        }
        cursor.close();

        // The total is computed before any upload, so the percentage has a fixed denominator. A
        // missing file has length 0 and adds nothing.
        for (Card card : cards) {
            File filePath = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getSavedPicturePath();
            File file = new File(filePath, card.saved_picture_path);
            mLengthToUpload += file.length();
        }

        try {
            // Upload photo
            for (Card card : cards) {
                File filePath = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getSavedPicturePath();
                File file = new File(filePath, card.saved_picture_path);
                // Each photo's server id is saved locally right after its upload, so ids of photos
                // already sent are kept if a later upload fails.
                card.server_id = String.valueOf(uploadPhoto(file, 0));
                // Enregistre l'id serveur de la carte
                SmartPostcardContentProvider.QueryCard.updateCardSeverId(mContext.getContentResolver(), card.saved_picture_path, card.server_id);
                // Cancellation is only checked between photos. The current upload finishes first,
                // and returning null reports the cancel.
                if (isCancelled()) {
                    Log.i("UploadBasketAsyncTask", "Annulation pendant l'upload");
                    return null;
                }
                // The milestone moves on after each photo, so later byte counts start from the
                // bytes already sent.
                mSizeMilestone += file.length();
            }

            // Upload order
            Cursor unsentCardsCursor = SmartPostcardContentProvider.QueryCard.getAllCardSavedAndNotSended(mContext.getContentResolver());

            if (unsentCardsCursor == null)
                return new NullPointerException("Problem when retrieving card from content provider");

            cards.clear();
            while (unsentCardsCursor.moveToNext()) {
                cards.add(new Card(unsentCardsCursor));
            }

            // The location string from uploadOrder is the success result.
            return uploadOrder(cards);
        } catch (Exception e) {
            Log.e("UploadActivity", "doInBackground error", e);
            // Any failure also goes through IncidentServerFactory. When it throws an
            // IncidentServerException, that exception replaces the original as the result.
            try {
                IncidentServerFactory.throwIncidentServerException("Smart Postcard", SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguageCode());
            } catch (IncidentServerException e1) {
                return e1;
            }
            return e;
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {

        // When the task is cancelled, calling onPostExecute(null) makes the listener receive
        // onUploadCanceled.
        if (isCancelled()) {
            Log.i("UploadBasketAsyncTask", "Annulation pendant l'upload");
            onPostExecute(null);
        }

        // Example: one 9000-byte photo gives mLengthToUpload 10000, and 4500 bytes into that photo
        // gives 4500 / 10000, so 45. During the order request the milestone is 9000 and the byte
        // count starts again from zero.
        float size = mSizeMilestone + values[0];
        float percent = size / mLengthToUpload;
        int progress = (int) (percent * 100);

        // The value passed is a whole percentage, not a byte count, even though the parameter is a
        // long.
        mListener.onUploadProgress(progress);
    }
}
