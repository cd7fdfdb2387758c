/*
 * A stand-in for the device's media provider (authority "media"), which the host registers in
 * place of the platform's. It holds only the files it is given (insert with a _data path, as the
 * host and the media scan do) and answers from those files: _id, _data, _display_name, title,
 * _size, mime_type (from the file name's extension), width and height (image bounds, or the MP4
 * video track's header), orientation (image EXIF) and volume_name, plus any column set by insert
 * or update. Tables: external/{video,images,audio}/media[/id] and external/file[/id], any volume
 * name. Selections: null, or "column=?" terms joined by AND; sort orders are ignored (rows come in
 * id order). An unknown column throws like a missing database column. No thumbnails, no scanning
 * of folders, no database.
 */
package standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps each inserted file as an in-memory row holding only the values given to insert or update,
 * and computes every other column from the file itself at each query, so sizes, dimensions and
 * orientation follow the file's current contents rather than a stored scan result.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COMPUTED = {"_id", "_data", "_display_name", "title", "_size",
            "mime_type", "width", "height", "orientation", "volume_name"};
    private static final String[][] TYPES = {
            {"mp4", "video/mp4"}, {"m4v", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"},
            {"webm", "video/webm"}, {"mov", "video/quicktime"}, {"avi", "video/avi"},
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"heic", "image/heic"},
            {"m4a", "audio/mp4"}, {"aac", "audio/aac"}, {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"},
            {"ogg", "audio/ogg"}, {"amr", "audio/amr"}};

    private final List<Map<String, Object>> mRows = new ArrayList<>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The table a uri names: "video", "images", "audio" or "file". */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() >= 3 && "media".equals(s.get(2))
                && ("video".equals(s.get(1)) || "images".equals(s.get(1)) || "audio".equals(s.get(1)))) {
            return s.get(1);
        }
        if (s.size() >= 2 && "file".equals(s.get(1))) {
            return "file";
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    private static String idOf(Uri uri) {
        List<String> s = uri.getPathSegments();
        int n = "file".equals(table(uri)) ? 2 : 3;
        return s.size() > n ? s.get(n) : null;
    }

    private static String mimeOf(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String[] t : TYPES) {
            if (t[0].equals(ext)) {
                return t[1];
            }
        }
        return null;
    }

    private static String tableOf(String mime) {
        if (mime == null) {
            return "file";
        }
        return mime.startsWith("video/") ? "video" : mime.startsWith("image/") ? "images"
                : mime.startsWith("audio/") ? "audio" : "file";
    }

    private static Uri uriOf(String table, long id) {
        return ContentUris.withAppendedId("file".equals(table)
                ? Uri.parse("content://media/external/file")
                : Uri.parse("content://media/external/" + table + "/media"), id);
    }

    /** Rows of the uri's table (and id) that match the selection. */
    private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
        String table = table(uri);
        String id = idOf(uri);
        List<String> cols = new ArrayList<>();
        if (selection != null) {
            for (String term : selection.split("(?i)\\s+AND\\s+")) {
                String[] kv = term.split("=");
                if (kv.length != 2 || !"?".equals(kv[1].trim())) {
                    throw new UnsupportedOperationException("selection not supported: " + selection);
                }
                cols.add(kv[0].trim());
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : mRows) {
            boolean match = "file".equals(table) || table.equals(tableOf((String) row.get("mime_type")));
            match &= id == null || id.equals(String.valueOf(row.get("_id")));
            for (int i = 0; match && i < cols.size(); i++) {
                match = args[i].equals(String.valueOf(value(row, cols.get(i))));
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    /** A column's value: set by insert or update, else computed from the file. */
    private static Object value(Map<String, Object> row, String column) {
        if (row.containsKey(column)) {
            return row.get(column);
        }
        String path = (String) row.get("_data");
        File file = new File(path);
        String mime = (String) row.get("mime_type");
        switch (column) {
            case "_display_name":
                return file.getName();
            case "title":
                return file.getName().replaceFirst("\\.[^.]*$", "");
            case "_size":
                return file.length();
            case "volume_name":
                // Every row reports external_primary whatever volume name its uri carried, unlike
                // the platform provider, which gives the volume the file actually lives on.
                return "external_primary";
            case "orientation":
                if (mime == null || !mime.startsWith("image/")) {
                    return null;
                }
                try {
                    switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            return 90;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            return 180;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            return 270;
                        default:
                            return 0;
                    }
                } catch (Exception e) {
                    return 0;
                }
            case "width":
            case "height":
                int[] size = size(path, mime);
                return size == null ? null : size["width".equals(column) ? 0 : 1];
            default:
                return null;
        }
    }

    private static int[] size(String path, String mime) {
        if (mime != null && mime.startsWith("image/")) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            return o.outWidth > 0 ? new int[]{o.outWidth, o.outHeight} : null;
        }
        if (mime != null && mime.startsWith("video/")) {
            try (IsoFile iso = new IsoFile(path)) {
                for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
                    TrackHeaderBox tkhd = track.getTrackHeaderBox();
                    if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
                        return new int[]{(int) tkhd.getWidth(), (int) tkhd.getHeight()};
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        List<Map<String, Object>> rows = select(uri, selection, args);
        if (projection == null) {
            LinkedHashMap<String, Object> all = new LinkedHashMap<>();
            for (String c : COMPUTED) {
                all.put(c, null);
            }
            for (Map<String, Object> row : mRows) {
                all.putAll(row);
            }
            projection = all.keySet().toArray(new String[0]);
        }
        for (String c : projection) {
            boolean known = Arrays.asList(COMPUTED).contains(c);
            for (Map<String, Object> row : mRows) {
                known |= row.containsKey(c);
            }
            if (!known) {
                throw new IllegalArgumentException("no such column: " + c);
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection, rows.size());
        for (Map<String, Object> row : rows) {
            MatrixCursor.RowBuilder b = cursor.newRow();
            for (String c : projection) {
                b.add(value(row, c));
            }
        }
        return cursor;
    }

    /** Adds the file named by _data (or returns its row if it is there already). */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString("_data");
        if (path == null) {
            throw new IllegalArgumentException("insert needs _data");
        }
        for (Map<String, Object> row : mRows) {
            if (path.equals(row.get("_data"))) {
                return uriOf(tableOf((String) row.get("mime_type")), (Long) row.get("_id"));
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", mNextId++);
        row.put("mime_type", mimeOf(path));
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        mRows.add(row);
        String table = "file".equals(table(uri)) ? tableOf((String) row.get("mime_type")) : table(uri);
        Uri result = uriOf(table, (Long) row.get("_id"));
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<Map<String, Object>> rows = select(uri, selection, args);
        for (Map<String, Object> row : rows) {
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
        }
        if (!rows.isEmpty()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<Map<String, Object>> rows = select(uri, selection, args);
        // Only the rows are removed and the files stay on disk, unlike the platform provider,
        // which deletes a media item's file together with its row.
        mRows.removeAll(rows);
        if (!rows.isEmpty()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows.size();
    }

    @Override
    public synchronized String getType(Uri uri) {
        // A uri without an id gives null here, unlike the platform provider, which answers a table
        // uri with a vnd.android.cursor.dir type.
        List<Map<String, Object>> rows = idOf(uri) == null ? null : select(uri, null, null);
        return rows == null || rows.isEmpty() ? null : (String) rows.get(0).get("mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Map<String, Object>> rows;
        synchronized (this) {
            rows = select(uri, null, null);
        }
        if (idOf(uri) == null || rows.isEmpty()) {
            throw new FileNotFoundException("No entry for " + uri);
        }
        return ParcelFileDescriptor.open(new File((String) rows.get(0).get("_data")),
                ParcelFileDescriptor.parseMode(mode));
    }
}
