/*
 * Exposes the app's SQLite tables (Recipient, Card, relcarddest and Country) as content URIs under
 * an authority equal to this class's full name, and wraps the common reads and writes in static
 * helpers. A UriMatcher turns each URI path into an int type code. getTable, getSelection,
 * getGroupBy and getUriForNotify turn that code into a table, an extra WHERE clause, a GROUP BY
 * column and a notification URI. Every write runs in its own transaction and then calls
 * notifyChange, which also notifies related URIs so that cursors over joined tables re-query. The
 * nested Query* helpers call through a ContentResolver, delete or copy picture files, and keep the
 * relcarddest link rows in step with cards and recipients.
 */
package lu.belviria.smartpostcard.models;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import be.seltetec.photoeditor.PhotoEditor;
import be.melnenix.djmlibraries.utils.IOutils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.image.visitors.DeleteCardVisitor;
import lu.belviria.smartpostcard.features.image.visitors.DuplicateCardVisitor;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.models.entity.Country;
import lu.belviria.smartpostcard.models.entity.Recipient;
import lu.belviria.smartpostcard.models.entity.Relcarddest;
import lu.belviria.smartpostcard.utils.ParcelableUtils;

/**
 * Reads go through SQLiteQueryBuilder with filters derived from the URI. Writes use only the table
 * from the URI, so a card id or time offset in the path has no effect on insert, update or delete.
 */
public class SmartPostcardContentProvider extends ContentProvider {
    /**
     * An unregistered path matches as UriMatcher.NO_MATCH (-1), which getTable and getUriForNotify
     * reject with IllegalArgumentException, so every operation on such a URI fails.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Type codes returned by sUriMatcher. Every switch in this class (getTable, getSelection,
     * getGroupBy, getUriForNotify, notifyChange) branches on them.
     */
    public static final int CARD = 10;
    public static final int CARD_SAVED_PICTURE_PATH = 11;
    public static final Uri CONTENT_URI;

    public static final int COUNTRY = 40;
    public static final int RECIPIENT = 1;
    public static final int RECIPIENT_OF_CARD = 2;
    public static final int RELCARDDEST = 20;
    /**
     * Resolvers only reach this provider if the manifest declares it with this same string, the
     * fully qualified class name, as its authority.
     */
    public static final String AUTHORITY = SmartPostcardContentProvider.class.getName();


    static  {
        // AUTHORITY is already set here because static initializers run in textual order and its
        // declaration comes before this block.
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "Recipient", RECIPIENT);
        // '#' matches exactly one numeric segment, so "Recipient/Card/7" gives RECIPIENT_OF_CARD.
        // The bare "Recipient/Card" is left unmatched and serves only as a notification URI.
        sUriMatcher.addURI(AUTHORITY, "Recipient/Card/#", RECIPIENT_OF_CARD);
        sUriMatcher.addURI(AUTHORITY, "Card", CARD);
        // Both this pattern and the one with a numeric tail map to the same code. getSelection
        // adds its time filter only when the tail is present.
        sUriMatcher.addURI(AUTHORITY, "Card/Card.saved_picture_path", CARD_SAVED_PICTURE_PATH);
        sUriMatcher.addURI(AUTHORITY, "Card/Card.saved_picture_path/#", CARD_SAVED_PICTURE_PATH);
        sUriMatcher.addURI(AUTHORITY, "relcarddest", RELCARDDEST);
        sUriMatcher.addURI(AUTHORITY, "Country", COUNTRY);
    }

    /**
     * Public no-argument constructor, which the platform needs to instantiate a provider declared
     * in the manifest.
     */
    public SmartPostcardContentProvider() {
    }


    /**
     * Card rows grouped by saved_picture_path (see getGroupBy), with no time filter because the
     * path has no numeric tail.
     */
    public static Uri getCardSavedPicturePathUri() {
        return Uri.withAppendedPath(CONTENT_URI, "Card/Card.saved_picture_path");
    }

    /**
     * savedDate becomes the trailing path segment, which getSelection adds to Card.sended_date and
     * compares with the current time in milliseconds.
     */
    public static Uri getCardSavedPicturePathUri(long savedDate) {
        return Uri.withAppendedPath(CONTENT_URI, "Card/Card.saved_picture_path/" + savedDate);
    }

    public static Uri getCardUri() {
        return Uri.withAppendedPath(CONTENT_URI, "Card");
    }

    public static Uri getCountryUri() {
        return Uri.withAppendedPath(CONTENT_URI, "Country");
    }

    /**
     * Called by every data method instead of being cached in a field, so the provider must already
     * be attached to a Context.
     */
    private SmartPostcardDb getDatabase() {
        return SmartPostcardDb.getHelperInstance(getContext());
    }

    /**
     * This id-less form is not matched by sUriMatcher. It is used only for notifications and as
     * the notification URI of card-recipient cursors, so one change reaches every card's recipient
     * list.
     */
    public static Uri getRecipientOfCardUri() {
        return Uri.withAppendedPath(CONTENT_URI, "Recipient/Card");
    }

    /**
     * cardId becomes the '#' segment that getSelection reads back as relcarddest.id_card.
     */
    public static Uri getRecipientOfCardUri(int cardId) {
        return Uri.withAppendedPath(CONTENT_URI, "Recipient/Card/" + cardId);
    }

    public static Uri getRecipientUri() {
        return Uri.withAppendedPath(CONTENT_URI, "Recipient");
    }

    public static Uri getRelCardDestUri() {
        return Uri.withAppendedPath(CONTENT_URI, "relcarddest");
    }

    public static Uri getZipcodeUri() {
        return Uri.withAppendedPath(CONTENT_URI, "Zipcode");
    }

    /**
     * Maps the code of the URI that was written to every code whose views can show the changed
     * rows, then notifies each one's URI. For example, a write on relcarddest notifies Card,
     * relcarddest and Recipient/Card, so both card lists and recipient-of-card lists refresh.
     */
    private void notifyChange(int type) {
        ArrayList notifyTypeList;
        switch (type) {
            // Recipient-of-card cursors read Recipient columns through a join, so they must
            // re-query when a recipient changes.
            case RECIPIENT:
                notifyTypeList = new ArrayList();
                notifyTypeList.add(Integer.valueOf(RECIPIENT));
                notifyTypeList.add(Integer.valueOf(RECIPIENT_OF_CARD));
                break;
            case CARD:
                notifyTypeList = new ArrayList();
                notifyTypeList.add(Integer.valueOf(CARD));
                break;
            // Link rows decide which recipients a card has, so the card and card-recipient views
            // are refreshed together with the link table.
            case RELCARDDEST:
                notifyTypeList = new ArrayList();
                notifyTypeList.add(Integer.valueOf(CARD));
                notifyTypeList.add(Integer.valueOf(RELCARDDEST));
                notifyTypeList.add(Integer.valueOf(RECIPIENT_OF_CARD));
                break;
            case RECIPIENT_OF_CARD:
                notifyTypeList = new ArrayList();
                notifyTypeList.add(Integer.valueOf(RECIPIENT));
                notifyTypeList.add(Integer.valueOf(CARD));
                notifyTypeList.add(Integer.valueOf(RECIPIENT_OF_CARD));
                notifyTypeList.add(Integer.valueOf(RELCARDDEST));
                break;
            // COUNTRY and CARD_SAVED_PICTURE_PATH land here. getUriForNotify sends the latter to
            // the plain Card URI and throws for any unknown code.
            default:
                notifyTypeList = new ArrayList();
                notifyTypeList.add(Integer.valueOf(type));
                break;
        }
        Iterator it = notifyTypeList.iterator();
        while (it.hasNext()) {
            Uri uriForNotify = getUriForNotify(((Integer) it.next()).intValue());
            // A null observer means no registered observer is skipped, including one owned by the
            // caller.
            getContext().getContentResolver().notifyChange(uriForNotify, null);
        }
    }

    /**
     * Inserts all rows into the table chosen by the URI inside one transaction, then sends a
     * single round of notifications. With an empty array, getTable is never called, so an
     * unmatched URI only throws later, in notifyChange.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase().getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for(int i=0; i<values.length;i++){
                // SQLiteDatabase.insert returns -1 instead of throwing on a failed row, so the
                // transaction still commits with the remaining rows, and only the others count.
                if (db.insert(this.getTable(sUriMatcher.match(uri)), null, values[i]) != -1) {
                    count++;
                }
            }
            // Without this call, endTransaction rolls back every row inserted above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifying after endTransaction means observers that re-query see the committed rows.
        notifyChange(sUriMatcher.match(uri));
        return count;
    }

    /**
     * where and whereArgs go straight to SQLiteDatabase.delete, so a null where removes every row
     * of the table. The result is the number of rows removed.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = getDatabase().getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            count =db.delete(getTable(sUriMatcher.match(uri)), where, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs even when count is 0, so observers are notified after a delete that matched
        // nothing.
        notifyChange(sUriMatcher.match(uri));
        return count;
    }

    /**
     * Only the saved-picture-path URI groups its rows, so cards sharing one saved picture file
     * come back as a single row. Every other code gets null, which means no GROUP BY.
     */
    public String getGroupBy(int type) {
        switch (type) {
            case CARD_SAVED_PICTURE_PATH:
                return "Card.saved_picture_path";
            default:
                return null;
        }
    }

    /**
     * Builds the filter that the URI path implies. For "Recipient/Card/7" the segment after "Card"
     * is read, which gives "relcarddest.id_card=7 AND relcarddest.id_dest=Recipient._id", both
     * selecting the card and joining the two tables that getTable lists.
     */
    public String getSelection(int type, Uri uri) {
        String selection;
        switch (type) {
            case RECIPIENT_OF_CARD:
                selection = "relcarddest.id_card=" + uri.getPathSegments().get(uri.getPathSegments().indexOf("Card") + 1) + " AND relcarddest.id_dest=Recipient._id";
                break;
            case CARD_SAVED_PICTURE_PATH:
                // pos is the index just past the literal segment. For
                // "Card/Card.saved_picture_path" the segments are [Card, Card.saved_picture_path],
                // so size 2 <= pos 2 and no filter is added.
                int pos = uri.getPathSegments().indexOf("Card.saved_picture_path") + 1;
                if (uri.getPathSegments().size() <= pos) {
                    selection = "";
                    break;
                }
                // With tail 60000 and current time T, this keeps cards whose sended_date + 60000 <
                // T, meaning sent more than 60000 ms ago, as well as cards whose sended_date is 0.
                selection = "(Card.sended_date + " + uri.getPathSegments().get(pos) + "<" + System.currentTimeMillis() + " OR Card.sended_date= 0)";
                break;
            default:
                selection = "";
                break;
        }
        return selection;
    }

    /**
     * Both card codes share the Card table. RECIPIENT_OF_CARD lists two tables, which SQLite
     * treats as a cross join that getSelection's condition narrows to one card's recipients.
     */
    public String getTable(int type) {
        String table;
        switch (type) {
            case RECIPIENT /*1*/:
                table = "Recipient";
                break;
            case RECIPIENT_OF_CARD /*2*/:
                table = "Recipient,relcarddest";
                break;
            case CARD /*10*/:
            case CARD_SAVED_PICTURE_PATH /*11*/:
                table = "Card";
                break;
            case RELCARDDEST /*20*/:
                table = "relcarddest";
                break;
            case COUNTRY /*40*/:
                table = "Country";
                break;
            default:
                throw new IllegalArgumentException("Unknow type or no table avalaible: " + type);
        }
        return table;
    }

    /**
     * No MIME type is reported for any URI.
     */
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inverse of the matcher for notifications. CARD_SAVED_PICTURE_PATH collapses to the plain
     * Card URI, so grouped-picture views share its notifications.
     */
    public Uri getUriForNotify(int type) {
        Uri uri;
        switch (type) {
            case RECIPIENT /*1*/:
                uri = getRecipientUri();
                break;
            case RECIPIENT_OF_CARD /*2*/:
                uri = getRecipientOfCardUri();
                break;
            case CARD /*10*/:
            case CARD_SAVED_PICTURE_PATH /*11*/:
                uri = getCardUri();
                break;
            case RELCARDDEST /*20*/:
                uri = getRelCardDestUri();
                break;
            case COUNTRY /*40*/:
                uri = getCountryUri();
                break;
            default:
                throw new IllegalArgumentException("Unknow type or no table avalaible: " + type);
        }
        return uri;
    }

    /**
     * The returned Uri is just the new row id as text (for example "42"), not a content URI.
     * Helpers read it back with Integer.parseInt, and SQLiteDatabase.insert yields -1 when the row
     * is rejected.
     */
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabase().getWritableDatabase();
        long id;
        db.beginTransaction();
        try {
            id=db.insert(getTable(sUriMatcher.match(uri)), null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(sUriMatcher.match(uri));
        return Uri.parse(String.valueOf(id));
    }

    /**
     * Nothing is opened here; the database is reached on first use through getDatabase.
     */
    public boolean onCreate() {
        return false;
    }

    /**
     * Combines the URI-derived filter with the caller's. For "Recipient/Card/7" with caller
     * selection "Recipient._id = ?", the final WHERE is the join condition followed by " AND
     * Recipient._id = ?". The caller's selectionArgs still bind only the caller's placeholders,
     * because the derived part has none.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int type = sUriMatcher.match(uri);
        queryBuilder.setTables(getTable(type));
        String select = getSelection(type, uri);
        if (!TextUtils.isEmpty(select)) {
            selection = select + (selection != null ? " AND " + selection : "");
        }
        // getGroupBy supplies the grouping column for saved-picture-path queries; no HAVING clause
        // is used.
        Cursor cursor = queryBuilder.query(getDatabase().getReadableDatabase(), projection, selection, selectionArgs, getGroupBy(type), null, sortOrder);
        // A card's recipients are watched on the Recipient/Card URI that notifyChange uses, since
        // not every resolver passes a change on to descendant URIs such as Recipient/Card/<id>.
        cursor.setNotificationUri(getContext().getContentResolver(), type == RECIPIENT_OF_CARD ? getRecipientOfCardUri() : uri);
        return cursor;
    }

    /**
     * Same transaction and notification pattern as delete, with the returned count being the rows
     * SQLiteDatabase.update reports as changed.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = getDatabase().getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            count = db.update(getTable(sUriMatcher.match(uri)), values, where, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(sUriMatcher.match(uri));
        return count;
    }

    /**
     * Static helpers for the link table, where each row pairs a card (id_card) with a recipient
     * (id_dest).
     */
    public static class QueryRelCardDest {
        /**
         * Uses the _id values already held by the two objects, so both must have been stored and
         * given their ids beforehand.
         */
        public static void addRelRecipientToCard(ContentResolver contentResolver, Card card, Recipient dest) {
            Relcarddest relcarddest = new Relcarddest();
            relcarddest.id_card = card._id;
            relcarddest.id_dest = dest._id;
            contentResolver.insert(getRelCardDestUri(), Relcarddest.relcarddestToContentValues(relcarddest));
        }



        /**
         * Builds one link per recipient and sends them in one bulkInsert, so the links commit
         * together and trigger one round of notifications.
         */
        public static void addRelRecipientToCard(ContentResolver contentResolver, Card card, Collection<Recipient> recipients) {
            ArrayList<Relcarddest> relcarddests = new ArrayList();
            Iterator it = recipients.iterator();
            while (it.hasNext()) {
                Recipient recipient = (Recipient) it.next();
                Relcarddest relcarddest = new Relcarddest();
                relcarddest.id_card = card._id;
                relcarddest.id_dest = recipient._id;
                relcarddests.add(relcarddest);
            }
            contentResolver.bulkInsert(getRelCardDestUri(), Relcarddest.relcarddestToContentValues(relcarddests));
        }

        /**
         * Same as the collection form but from raw recipient ids; duplicateCard uses it to copy
         * links onto a new card.
         */
        public static void addRelRecipientToCard(ContentResolver contentResolver, Card card, int[] recipientIds) {
            ArrayList<Relcarddest> relcarddests = new ArrayList();
            for(int i=0;i<recipientIds.length;i++){
                Relcarddest relcarddest = new Relcarddest();
                relcarddest.id_card = card._id;
                relcarddest.id_dest = recipientIds[i];
                relcarddests.add(relcarddest);
            }
            contentResolver.bulkInsert(getRelCardDestUri(), Relcarddest.relcarddestToContentValues(relcarddests));
        }

        /**
         * The argument order matches the placeholders: recipient id first, then card id.
         */
        public static void deleteRelRecipientCard(ContentResolver contentResolver, Recipient dest, Card card) {
            contentResolver.delete(getRelCardDestUri(), "relcarddest.id_dest = ? AND relcarddest.id_card = ?", new String[]{String.valueOf(dest._id), String.valueOf(card._id)});
        }

        /**
         * A null where clause removes every link row.
         */
        public static void deleteAll(ContentResolver contentResolver) {
            contentResolver.delete(getRelCardDestUri(), null, null);
        }

        public static void deleteAllRelWithCard(ContentResolver contentResolver, Card card) {
            contentResolver.delete(getRelCardDestUri(), "relcarddest.id_card = ?", new String[]{String.valueOf(card._id)});
        }

        public static void deleteAllRelWithRecipient(ContentResolver contentResolver, Recipient recipient) {
            contentResolver.delete(getRelCardDestUri(), "relcarddest.id_dest = ?", new String[]{String.valueOf(recipient._id)});
        }

        /**
         * True when at least one link row pairs the two ids; the cursor is closed before
         * returning.
         */
        public static boolean isRelAlreadyExist(ContentResolver contentResolver, int cardId, int recipientId) {
            Cursor cursor = contentResolver.query(getRelCardDestUri(), null, "relcarddest.id_card = ? AND relcarddest.id_dest = ?", new String[]{String.valueOf(cardId), String.valueOf(recipientId)}, null);
            boolean result = cursor.moveToNext();
            cursor.close();
            return result;
        }

        /**
         * Returns false when the card query yields no cursor. Otherwise it returns true only if
         * every saved, unpaid card has at least one link, stopping at the first card without one.
         * With no such cards it returns true.
         */
        public static boolean canSendAllCard(ContentResolver contentResolver) {
            Cursor cards = QueryCard.getAllCardSavedAndNotSended(contentResolver);
            if (cards == null) {
                return false;
            }
            boolean result = true;
            while (cards.moveToNext() && result) {
                result = cardHasRecipient(contentResolver, new Card(cards)._id);
            }
            cards.close();
            return result;
        }

        /**
         * True when the card has at least one link row.
         */
        public static boolean cardHasRecipient(ContentResolver contentResolver, int idCard) {
            Cursor cursor = contentResolver.query(getRelCardDestUri(), null, "relcarddest.id_card = ?", new String[]{String.valueOf(idCard)}, null);
            boolean result = cursor.moveToNext();
            cursor.close();
            return result;
        }

        /**
         * Returns null when the query yields no cursor and an empty array when the card has no
         * links. The array is sized from getCount, and the loop stops at whichever runs out first,
         * the array or the rows.
         */
        public static Relcarddest[] getRecipientIdsOfCard(ContentResolver contentResolver, int cardId) {
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(cardId);
            Cursor relCard = contentResolver.query(getRelCardDestUri(), null, "relcarddest.id_card = ?", selectionArgs, null);
            Relcarddest[] des = null;
            if (relCard != null) {
                des = new Relcarddest[relCard.getCount()];
                for (int i = 0; i < des.length && relCard.moveToNext(); i++) {
                    des[i] = new Relcarddest(relCard);
                }
                relCard.close();
            }
            return des;
        }
    }

    /**
     * Static helpers for Card rows. They also keep the card's picture files and link rows
     * consistent with the table.
     */
    public static class QueryCard {
        /**
         * Inserts the recipients, then the card, then the links. The ids returned by these inserts
         * are not read back, so the card and the recipients must already carry the _id values the
         * links should use.
         */
        public static void addCard(ContentResolver contentResolver, Card card, Collection<Recipient> recipients) {
            QueryRecipient.addRecipients(contentResolver, recipients);
            contentResolver.insert(getCardUri(), Card.cardToContentValues(card));
            QueryRelCardDest.addRelRecipientToCard(contentResolver, card, recipients);
        }


        public static void addCards(ContentResolver contentResolver, Collection<Card> cards) {
            contentResolver.bulkInsert(getCardUri(),Card.cardToContentValues(cards));
        }

        /**
         * False while any saved card (saved > 0) still names this file as its saved picture; true
         * when no such row exists or no cursor comes back.
         */
        public static boolean canDeleteSavedPicture(ContentResolver contentResolver, String savedPictureName) {
            Cursor cursor = contentResolver.query(getCardUri(), null, "Card.saved_picture_path = ? AND Card.saved > 0", new String[]{savedPictureName}, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    cursor.close();
                    return false;
                }
                cursor.close();
            }
            return true;
        }

        /**
         * Same rule as canDeleteSavedPicture, applied to the source picture column.
         */
        public static boolean canDeleteSourcePicture(ContentResolver contentResolver, String sourcePictureName) {
            Cursor cursor = contentResolver.query(getCardUri(), null, "Card.source_picture_path = ? AND Card.saved > 0", new String[]{sourcePictureName}, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    cursor.close();
                    return false;
                }
                cursor.close();
            }
            return true;
        }

        /**
         * Deletes every unsaved card (saved <= 0) through deleteCard, so their saved picture files
         * and link rows go with them.
         */
        public static void clearCard(ContentResolver contentResolver) {
            Cursor cursor = getAllNotSavedCard(contentResolver);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    deleteCard(contentResolver, new Card(cursor));
                }
                cursor.close();
            }
        }

        /**
         * Runs DeleteCardVisitor over a PhotoEditor built from the card's unmarshalled transforms,
         * removes the saved picture file if it exists, deletes the card's links and finally the
         * card row.
         */
        public static void deleteCard(ContentResolver contentResolver, Card card) {
            List transforms;
            transforms = ParcelableUtils.unmarshallArray(card.transforms);

            (new PhotoEditor(transforms)).accept(new DeleteCardVisitor());
            if (card.saved_picture_path != null) {
                // Only the file name is stored in the card; the folder manager resolves it to a
                // file in the app's saved-picture folder.
                File savedPictureFile = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getSavedPictureFile(card.saved_picture_path);
                if (savedPictureFile.exists()) {
                    savedPictureFile.delete();
                }
            }
            QueryRelCardDest.deleteAllRelWithCard(contentResolver, card);
            contentResolver.delete(getCardUri(), "Card._id= ?", new String[]{String.valueOf(card._id)});
        }

        /**
         * Inserts a copy of the card as a saved card and returns its new row id. The links are
         * read before _id is overwritten. The passed card object is modified in place, so
         * afterwards it holds the copy's id, transforms and file names.
         */
        public static int duplicateCard(ContentResolver contentResolver, Card card) {
            Relcarddest[] relIds = QueryRelCardDest.getRecipientIdsOfCard(contentResolver, card._id);
            card._id = -1;
            card.saved = 1;
            List transforms;
            transforms = ParcelableUtils.unmarshallArray(card.transforms);
            PhotoEditor editor =(new PhotoEditor(transforms));
            // DuplicateCardVisitor runs over the editor and the resulting transforms are
            // marshalled back, so the copy stores whatever the visitor left in the editor.
            editor.accept(new DuplicateCardVisitor());
            card.transforms = ParcelableUtils.marshall(editor.getTransforms());
            if(card.saved_picture_path != null){
                File file = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getSavedPictureFile(card.saved_picture_path);
                if(file.exists()){
                    File newFile = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().createSavedPictureFile();
                    try{
                        IOutils.copyFile(file, newFile);
                        // The name is switched only after a successful copy. On IOException the
                        // copy keeps the original's file name and the two cards share that file.
                        card.saved_picture_path=newFile.getName();
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
            // Same copy step for the source picture, so deleting one card's files later does not
            // remove the other's.
            if(card.source_picture_path != null && !TextUtils.isEmpty(card.source_picture_path)){
                File file = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getSourcePictureFile(card.source_picture_path);
                if(file.exists()){
                    File newFile = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().createSourcePictureFile();
                    try{
                        IOutils.copyFile(file, newFile);
                        card.source_picture_path=newFile.getName();
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
            Uri res = contentResolver.insert(getCardUri(), Card.cardToContentValues(card));
            // Parses the id text that insert returns, as described there.
            card._id = Integer.parseInt(res.toString());

            // Re-creates each recipient link for the new card id; a card without links gets none.
            if(relIds != null && relIds.length > 0){
                int[] ids = new int[relIds.length];
                for(int i=0;i<relIds.length;i++){
                    ids[i]=relIds[i].id_dest;
                }
                QueryRelCardDest.addRelRecipientToCard(contentResolver, card, ids);
            }
            return Integer.parseInt(res.toString());
        }

        public static Cursor getAllCard(ContentResolver contentResolver) {
            return contentResolver.query(getCardUri(), null, null, null, null);
        }

        /**
         * Saved cards (saved > 0) whose paid flag is below 1.
         */
        public static Cursor getAllCardSavedAndNotSended(ContentResolver contentResolver) {
            return contentResolver.query(getCardUri(), null, "Card.saved> 0 AND Card.paid< 1", null, null);
        }

        /**
         * Same filter, but the URI adds grouping by saved picture and the sended_date offset test
         * from getSelection.
         */
        public static Cursor getCardWithDifferentFileToSend(ContentResolver contentResolver, long savedDate) {
            return contentResolver.query(getCardSavedPicturePathUri(savedDate), null, "Card.saved> 0 AND Card.paid< 1", null, null);
        }

        public static Cursor getAllNotSavedCard(ContentResolver contentResolver) {
            return contentResolver.query(getCardUri(), null, "Card.saved<= 0", null, null);
        }

        public static Cursor getAllSavedCard(ContentResolver contentResolver) {
            return contentResolver.query(getCardUri(), null, "Card.saved> 0", null, null);
        }

        public static Cursor getCard(ContentResolver contentResolver, int id) {
            return contentResolver.query(getCardUri(), null, "Card._id = ?", new String[]{String.valueOf(id)}, null);
        }

        /**
         * Returns the number of recipient rows joined to the card, or 0 when no cursor comes back.
         */
        public static int getCountRecipientsOfCard(ContentResolver contentResolver, int cardId) {
            Cursor recipients = getRecipientsOfCard(contentResolver, cardId);
            if (recipients != null) {
                return recipients.getCount();
            }
            return 0;
        }

        public static Recipient getFirstRecipient(ContentResolver contentResolver, Card card) {
            // Recipient.* only: the join also has relcarddest._id, which would shadow the recipient's _id.
            Cursor recipients = contentResolver.query(getRecipientOfCardUri(card._id), new String[]{"Recipient.*"}, null, null, null);
            if (recipients != null) {
                Recipient recipient = null;
                if (recipients.moveToNext()) {
                    recipient = new Recipient(recipients);
                }
                recipients.close();
                return recipient;
            }
            return null;
        }

        /**
         * Returns the smallest saved_date among saved, unpaid cards, or -1 when there are none or
         * no cursor. For saved_date values 300, 100 and 200 it returns 100.
         */
        public static long getLongestCreatedTimeCard(ContentResolver contentResolver) {
            Cursor cursor = getAllCardSavedAndNotSended(contentResolver);
            if (cursor == null) {
                return -1;
            }
            long earliestSavedDate = -1;
            while (cursor.moveToNext()) {
                Card card = new Card(cursor);
                if (earliestSavedDate == -1 || earliestSavedDate > card.saved_date) {
                    earliestSavedDate = card.saved_date;
                }
            }
            cursor.close();
            return earliestSavedDate;
        }

        /**
         * Projecting only "Recipient.*" keeps the link table's columns, including its _id, out of
         * the result.
         */
        public static Cursor getRecipientsOfCard(ContentResolver contentResolver, int id) {
            return contentResolver.query(getRecipientOfCardUri(id), new String[]{"Recipient.*"}, null, null, null);
        }

        /**
         * For every saved, unpaid card it runs DeleteCardVisitor over its transforms, deletes the
         * source picture file, clears transforms and the source path, sets paid to 1 and writes
         * the card back. Each update notifies the Card URI.
         */
        public static void setAllSavedCardSended(ContentResolver contentResolver) {
            Cursor cursor = getAllCardSavedAndNotSended(contentResolver);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Card card = new Card(cursor);
                    List transforms;
                    transforms = ParcelableUtils.unmarshallArray(card.transforms);
                    (new PhotoEditor(transforms)).accept(new DeleteCardVisitor());
                    if (card.source_picture_path != null) {
                        File sourceFile = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getSourcePictureFile(card.source_picture_path);
                        if (sourceFile.exists()) {
                            sourceFile.delete();
                        }
                    }
                    card.transforms = null;
                    card.source_picture_path = "";
                    card.paid = 1;
                    updateCard(contentResolver, card);
                }
            }
        }

        public static void updateCard(ContentResolver contentResolver, Card card) {
            contentResolver.update(getCardUri(), Card.cardToContentValues(card), "Card._id = ?", new String[]{String.valueOf(card._id)});
        }

        /**
         * ContentValues keys are bare column names, so the "Card." prefix is stripped:
         * "Card.server_id" becomes "server_id". Every saved, unpaid card that uses this picture
         * file gets the same server id and a sended_date of now, which getSelection's time filter
         * later reads.
         */
        public static void updateCardSeverId(ContentResolver contentResolver, String filePath, String serverId) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("Card.server_id".replace("Card.", ""), serverId);
            updateValues.put("Card.sended_date".replace("Card.", ""), System.currentTimeMillis());
            contentResolver.update(getCardUri(), updateValues, "Card.saved_picture_path = ? AND Card.saved> 0 AND Card.paid< 1", new String[]{filePath});
        }

        /**
         * Returns the new row id parsed from insert's result; the card object's own _id is left
         * unchanged.
         */
        public static int addCard(ContentResolver contentResolver, Card card) {
            Uri res = contentResolver.insert(getCardUri(), Card.cardToContentValues(card));
            return Integer.parseInt(res.toString());

        }
    }

    /**
     * Static lookups on the Country table. Names are searched case-insensitively in five language
     * columns.
     */
    public static class QueryCountry {
        public static Cursor getAllCountry(ContentResolver contentResolver) {
            return contentResolver.query(getCountryUri(), null, null, null, null);
        }

        /**
         * LIKE without wildcards under COLLATE NOCASE matches the whole code while ignoring case.
         * With an empty code the WHERE clause stays empty, so the first row of the whole table is
         * returned; with no row it returns null.
         */
        public static Country getCountryByCode(ContentResolver contentResolver, String code) {
            Country country = null;
            String where = "";
            ArrayList<String> whereArg = new ArrayList();
            if (!TextUtils.isEmpty(code)) {
                where = "Country.iso LIKE ? COLLATE NOCASE";
                whereArg.add(code);
            }
            String[] whereArgs = whereArg.toArray(new String[whereArg.size()]);
            Cursor countries = contentResolver.query(getCountryUri(), null, where, whereArgs, null);
            if (countries.moveToNext()) {
                country = new Country(countries);
            }
            countries.close();
            return country;
        }

        /**
         * Each of the five name columns has its own placeholder, so the prefix pattern is bound
         * five times. For "lux" the pattern is "lux%", and the first country whose name in any
         * column starts with those letters, ignoring case, is returned.
         */
        public static Country getFirstCountry(ContentResolver contentResolver, String countryName) {
            Country country = null;
            String where = "";
            ArrayList<String> whereArg = new ArrayList();
            if (!TextUtils.isEmpty(countryName)) {
                where = "Country.name_fr LIKE ? COLLATE NOCASE OR Country.name_nl LIKE ? COLLATE NOCASE OR Country.name_en LIKE ? COLLATE NOCASE OR Country.name_de LIKE ? COLLATE NOCASE OR Country.name_lb LIKE ? COLLATE NOCASE";
                whereArg.add(countryName + "%");
                whereArg.add(countryName + "%");
                whereArg.add(countryName + "%");
                whereArg.add(countryName + "%");
                whereArg.add(countryName + "%");
            }
            String[] whereArgs = whereArg.toArray(new String[whereArg.size()]);
            Cursor countries = contentResolver.query(getCountryUri(), null, where, whereArgs, null);
            if (countries.moveToNext()) {
                country = new Country(countries);
            }
            countries.close();
            return country;
        }

        /**
         * Same prefix search as getFirstCountry, but the open cursor is returned and the caller
         * must close it.
         */
        public static Cursor getCountry(ContentResolver contentResolver, String countryName) {
            String where = "";
            ArrayList<String> whereArg = new ArrayList();
            if (!TextUtils.isEmpty(countryName)) {
                where = "Country.name_fr LIKE ? COLLATE NOCASE OR Country.name_nl LIKE ? COLLATE NOCASE OR Country.name_en LIKE ? COLLATE NOCASE OR Country.name_de LIKE ? COLLATE NOCASE OR Country.name_lb LIKE ? COLLATE NOCASE";
                whereArg.add(countryName + "%");
                whereArg.add(countryName + "%");
                whereArg.add(countryName + "%");
                whereArg.add(countryName + "%");
                whereArg.add(countryName + "%");
            }
            String[] whereArgs = whereArg.toArray(new String[whereArg.size()]);
            return contentResolver.query(getCountryUri(), null, where, whereArgs, null);
        }

        /**
         * No '%' is appended here, so a name must match a column in full, ignoring case. With an
         * empty name the filter is dropped and the result is true whenever the table has any row.
         */
        public static boolean isCountryExist(ContentResolver contentResolver, String countryName) {
            Country country = null;
            String where = "";
            ArrayList<String> whereArg = new ArrayList();
            if (!TextUtils.isEmpty(countryName)) {
                where = "Country.name_fr LIKE ? COLLATE NOCASE OR Country.name_nl LIKE ? COLLATE NOCASE OR Country.name_en LIKE ? COLLATE NOCASE OR Country.name_de LIKE ? COLLATE NOCASE OR Country.name_lb LIKE ? COLLATE NOCASE";
                whereArg.add(countryName);
                whereArg.add(countryName);
                whereArg.add(countryName);
                whereArg.add(countryName);
                whereArg.add(countryName);
            }
            String[] whereArgs = whereArg.toArray(new String[whereArg.size()]);
            Cursor countries = contentResolver.query(getCountryUri(), null, where, whereArgs, null);
            if (countries.moveToNext()) {
                country = new Country(countries);
            }
            countries.close();
            if (country != null) {
                return true;
            }
            return false;
        }
    }


    /**
     * Static helpers for Recipient rows; removals clear the recipient's link rows first where the
     * helper does so.
     */
    public static class QueryRecipient {
        public static int addRecipient(ContentResolver contentResolver, Recipient recipient) {
            Uri res= contentResolver.insert(getRecipientUri(), Recipient.recipientToContentValues(recipient));
            return Integer.parseInt(res.toString());
        }

        /**
         * True only if every row was inserted, since bulkInsert counts only inserts that did not
         * return -1. An empty collection gives 0 == 0, which is true.
         */
        public static boolean addRecipients(ContentResolver contentResolver, Collection<Recipient> recipients) {
            int rowInserted=contentResolver.bulkInsert(getRecipientUri(), Recipient.recipientToContentValues(recipients));
            return rowInserted == recipients.size();
        }

        /**
         * Links are removed before the recipients so that no link row is left pointing at a
         * deleted recipient.
         */
        public static void deleteAllRecipients(ContentResolver contentResolver) {
            QueryRelCardDest.deleteAll(contentResolver);
            contentResolver.delete(getRecipientUri(), null, null);
        }

        public static void deleteRecipient(ContentResolver contentResolver, Recipient recipient) {
            QueryRelCardDest.deleteAllRelWithRecipient(contentResolver, recipient);
            contentResolver.delete(getRecipientUri(), "Recipient._id = ?", new String[]{String.valueOf(recipient._id)});
        }

        /**
         * Builds one placeholder per recipient, so three recipients give "Recipient._id IN (?, ?,
         * ?)", with the ids bound in iteration order.
         */
        public static void deleteRecipients(ContentResolver contentResolver, Collection<Recipient> recipients) {
            String where="Recipient._id IN (?";
            for(int i=1;i<recipients.size();i++){
                where +=", ?";
            }
            where+=")";

            String[] whereArg = new String[recipients.size()];
            int pos=0;
            for(Recipient r : recipients){
                whereArg[pos++]=String.valueOf(r._id);
            }

            contentResolver.delete(getRecipientUri(), where, whereArg);
        }


        public static Cursor getAllRecipients(ContentResolver contentResolver) {
            return contentResolver.query(getRecipientUri(), null, null, null, null);
        }

        /**
         * Recipients with a nonzero last_used_date, newest first.
         */
        public static Cursor getRecentRecipient(ContentResolver contentResolver) {
            return contentResolver.query(getRecipientUri(), null, "Recipient.last_used_date != ?", new String[]{String.valueOf(0)}, "Recipient.last_used_date DESC");
        }

        public static Cursor getRecipient(ContentResolver contentResolver, int id) {
            return contentResolver.query(getRecipientUri(), null, "Recipient._id = ?", new String[]{String.valueOf(id)}, null);
        }

        /**
         * Projects only _id, since the result only needs to know whether any row exists; the
         * cursor is closed before returning.
         */
        public static boolean hasRecipient(ContentResolver contentResolver) {
            Cursor cursor = contentResolver.query(getRecipientUri(), new String[]{"Recipient._id"}, null, null, null);
            boolean result = cursor.moveToNext();
            cursor.close();
            return result;
        }

        /**
         * Matches the row by the object's _id, so a recipient that was never stored updates
         * nothing.
         */
        public static void updateRecipient(ContentResolver contentResolver, Recipient recipient) {
            contentResolver.update(getRecipientUri(), Recipient.recipientToContentValues(recipient), "Recipient._id = ?", new String[]{String.valueOf(recipient._id)});
        }
    }
}
