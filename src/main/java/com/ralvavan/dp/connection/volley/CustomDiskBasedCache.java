/*
 * Implements Volley's Cache by keeping every header in memory and every entry in its own file.
 * initialize reads the headers back from the files; get reads a file and pairs its data with the
 * header in memory; put and putHeader rewrite a file and then record its header. _entries and
 * _totalSize are the shared state: putEntry and removeEntry keep the total in step with the map,
 * while clear and pruneIfNeeded reset or shrink both. Every public method is synchronized on the
 * cache, so file writes and map changes never interleave.
 */
package com.ralvavan.dp.connection.volley;

import com.android.volley.Cache;
import com.android.volley.VolleyLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk cache of the connection requests, one file per key, each file holding a header followed by
 * the response data. Unlike Volley's own disk cache it lets callers read and rewrite a header alone,
 * which the request TTL logic needs.
 */
public class CustomDiskBasedCache implements Cache {

    /**
     * Written first in every file and checked on read, so any other file is rejected as
     * unreadable.
     */
    private static final int CACHE_MAGIC = 0x20150306;

    /** Headers in access order, so the least recently used come first when pruning. */
    private final Map<String, CacheHeader> _entries = new LinkedHashMap<>(16, .75f, true);

    private final File _rootDirectory;
    private final int _maxCacheSizeInBytes;
    /**
     * Sum of the file sizes of all recorded headers; pruneIfNeeded compares it with
     * _maxCacheSizeInBytes.
     */
    private long _totalSize = 0;

    public CustomDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        _rootDirectory = rootDirectory;
        _maxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    @Override
    public synchronized void initialize() {
        // A missing directory is created and loading stops there, since a new directory holds no
        // files.
        if (!_rootDirectory.exists()) {
            if (!_rootDirectory.mkdirs()) {
                VolleyLog.e("Unable to create cache dir %s", _rootDirectory.getAbsolutePath());
            }
            return;
        }
        File[] files = _rootDirectory.listFiles();
        // listFiles returns null when the path can't be listed, for example when it isn't a
        // directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            try (DataInputStream in = open(file)) {
                // A file with a wrong magic or an unreadable header throws, and the catch deletes
                // it.
                CacheHeader header = CacheHeader.readHeader(in);
                // The size is taken from the file length, because the header on disk doesn't store
                // it.
                header.size = file.length();
                // Keyed by the key stored inside the file; the file name is only a hash of that
                // key.
                putEntry(header.key, header);
            } catch (IOException e) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    @Override
    public synchronized Entry get(String key) {
        // Unknown keys are answered from memory, without touching the disk.
        CacheHeader header = _entries.get(key);
        if (header == null) {
            return null;
        }
        File file = getFileForKey(key);
        try (DataInputStream in = open(file)) {
            CacheHeader onDisk = CacheHeader.readHeader(in);
            // Two keys can hash to the same file name; if the file holds another key's entry, only
            // this key's record is dropped and a miss returned, leaving the file to the key that
            // wrote it.
            if (!key.equals(onDisk.key)) {
                removeEntry(key);
                return null;
            }
            // The data is length-prefixed, as write stores it; a truncated file makes readFully
            // throw, and the entry is removed.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            // The metadata comes from the header in memory; the copy read from disk serves only to
            // check the key.
            return header.toCacheEntry(data);
        } catch (IOException e) {
            VolleyLog.d("%s: %s", file.getAbsolutePath(), e.toString());
            // Unlike the collision case above, remove also deletes the unreadable file.
            remove(key);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        // Space is made from the data length alone; the header bytes, and the old size of an entry
        // being replaced under the same key, still count toward the total at this point.
        pruneIfNeeded(entry.data.length);
        // write sets size to the file length once the file is closed, so the 0 given here never
        // reaches _totalSize when the write succeeds.
        CacheHeader header = new CacheHeader(key, entry, 0);
        // The header is recorded only after its file was fully written.
        if (write(key, header, entry.data)) {
            putEntry(key, header);
        }
    }

    /**
     * Returns the header kept for the key, without reading its data, or null.
     */
    public synchronized CacheHeader getHeader(String key) {
        return _entries.get(key);
    }

    /**
     * Replaces the header of a cached entry, keeping its data.
     */
    public synchronized void putHeader(String key, CacheHeader header) {
        // Reads the stored data through get, which also drops unreadable entries; a key with no
        // entry stays absent and is not created.
        Entry current = get(key);
        if (current == null) {
            return;
        }
        // write sets the new header's size, and putEntry then replaces the old size with it in the
        // total.
        if (write(key, header, current.data)) {
            putEntry(key, header);
        }
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        // Both times are absolute milliseconds, so 0 lies before any current time: Volley's
        // refreshNeeded becomes true, and with fullExpire isExpired too. The entry is written back
        // with the same data.
        Entry entry = get(key);
        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            // put rewrites the whole file and records the key again as the most recently used.
            put(key, entry);
        }
    }

    @Override
    public synchronized void remove(String key) {
        //noinspection ResultOfMethodCallIgnored
        getFileForKey(key).delete();
        // The record is dropped even when there was no file to delete.
        removeEntry(key);
    }

    @Override
    public synchronized void clear() {
        // Deletes every file in the directory, then resets the map and the total to match.
        File[] files = _rootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
        _entries.clear();
        _totalSize = 0;
    }

    private boolean write(String key, CacheHeader header, byte[] data) {
        // The directory is created again if it has been removed since initialize; if that fails,
        // nothing is written and the caller records nothing.
        if (!_rootDirectory.exists() && !_rootDirectory.mkdirs()) {
            return false;
        }
        File file = getFileForKey(key);
        // FileOutputStream truncates an existing file, so a rewrite replaces the whole entry;
        // try-with-resources flushes and closes the stream before the file length is read below.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            // writeUTF throws UTFDataFormatException for a key or header string over 65,535
            // encoded bytes; that is an IOException, so the file is deleted and nothing is
            // recorded.
            header.writeHeader(out);
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return false;
        }
        // Read only after the stream is closed, so the buffered bytes are counted too.
        header.size = file.length();
        return true;
    }

    private void pruneIfNeeded(int neededSpace) {
        // With a 10,000,000-byte cap, 9,800,000 bytes stored and 300,000 needed, 10,100,000 is not
        // below the cap, so eviction runs until the total plus 300,000 falls below 9,000,000, that
        // is, until the total is under 8,700,000.
        if (_totalSize + neededSpace < _maxCacheSizeInBytes) {
            return;
        }
        // The access-ordered map starts with the least recently used header, so those files are
        // evicted first.
        Iterator<Map.Entry<String, CacheHeader>> iterator = _entries.entrySet().iterator();
        while (iterator.hasNext()) {
            CacheHeader header = iterator.next().getValue();
            //noinspection ResultOfMethodCallIgnored
            getFileForKey(header.key).delete();
            _totalSize -= header.size;
            // Removing through the iterator keeps the loop valid while the map shrinks.
            iterator.remove();
            // Stopping below 90 percent of the cap, not just below it, leaves room, so the next
            // puts don't prune again at once; if every entry goes first, the loop simply ends.
            if (_totalSize + neededSpace < _maxCacheSizeInBytes * 0.9f) {
                break;
            }
        }
    }

    private void putEntry(String key, CacheHeader header) {
        // The replaced header's size is subtracted, so an overwritten key is not counted twice.
        CacheHeader old = _entries.put(key, header);
        if (old != null) {
            _totalSize -= old.size;
        }
        _totalSize += header.size;
    }

    private void removeEntry(String key) {
        CacheHeader old = _entries.remove(key);
        if (old != null) {
            _totalSize -= old.size;
        }
    }

    private File getFileForKey(String key) {
        // Joins the hex hashes of the key's two halves, so long keys give short names: "abcd"
        // splits into "ab" (hash 3105, hex c21) and "cd" (hash 3169, hex c61), giving "c21c61".
        // Different keys can still share a name, which get detects by comparing the key stored in
        // the file.
        int half = key.length() / 2;
        String name = Integer.toHexString(key.substring(0, half).hashCode())
                + Integer.toHexString(key.substring(half).hashCode());
        return new File(_rootDirectory, name);
    }

    /**
     * Buffered, so the many small readInt and readUTF calls don't each go to the file.
     */
    private static DataInputStream open(File file) throws IOException {
        return new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    }

    /**
     * Everything of a cache entry but its data; size is the length of its file on disk.
     */
    public static class CacheHeader {

        /**
         * Not final: write and initialize set it after the header is built.
         */
        public long size;
        public final String key;
        public final String etag;
        public final long serverDate;
        public final long lastModified;
        public final long ttl;
        public final long softTtl;
        public final Map<String, String> responseHeaders;

        public CacheHeader(String key, Entry entry, long size) {
            this(key, entry.etag, entry.serverDate, entry.lastModified, entry.ttl, entry.softTtl,
                    entry.responseHeaders != null ? entry.responseHeaders : Collections.<String, String>emptyMap());
            this.size = size;
        }

        private CacheHeader(String key, String etag, long serverDate, long lastModified, long ttl, long softTtl, Map<String, String> responseHeaders) {
            this.key = key;
            // An empty etag is held as null, to match writeHeader, which stores null as an empty
            // string; a null etag therefore comes back as null.
            this.etag = "".equals(etag) ? null : etag;
            this.serverDate = serverDate;
            this.lastModified = lastModified;
            this.ttl = ttl;
            this.softTtl = softTtl;
            this.responseHeaders = responseHeaders;
        }

        /**
         * Builds a cache entry from this header with the given data, which may be null.
         */
        public Entry toCacheEntry(byte[] data) {
            Entry entry = new Entry();
            entry.data = data;
            entry.etag = etag;
            entry.serverDate = serverDate;
            entry.lastModified = lastModified;
            entry.ttl = ttl;
            entry.softTtl = softTtl;
            // The entry gets its own copy of the headers map, so changes made to the entry don't
            // reach this header.
            entry.responseHeaders = new HashMap<>(responseHeaders);
            return entry;
        }

        void writeHeader(DataOutputStream out) throws IOException {
            // The field order here must match readHeader exactly: magic, key, etag, the four
            // longs, then the header count and its name and value pairs.
            out.writeInt(CACHE_MAGIC);
            out.writeUTF(key);
            out.writeUTF(etag == null ? "" : etag);
            out.writeLong(serverDate);
            out.writeLong(lastModified);
            out.writeLong(ttl);
            out.writeLong(softTtl);
            out.writeInt(responseHeaders.size());
            for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
                out.writeUTF(header.getKey());
                // A null header value is written as an empty string and read back as empty, not as
                // null.
                out.writeUTF(header.getValue() == null ? "" : header.getValue());
            }
        }

        static CacheHeader readHeader(DataInputStream in) throws IOException {
            // A wrong magic throws IOException, which initialize and get handle like any other
            // unreadable file.
            if (in.readInt() != CACHE_MAGIC) {
                throw new IOException("not a cache file");
            }
            String key = in.readUTF();
            String etag = in.readUTF();
            long serverDate = in.readLong();
            long lastModified = in.readLong();
            long ttl = in.readLong();
            long softTtl = in.readLong();
            int count = in.readInt();
            Map<String, String> headers = new HashMap<>();
            for (int i = 0; i < count; i++) {
                // Each pair is read as name then value, in the order writeHeader wrote them.
                headers.put(in.readUTF(), in.readUTF());
            }
            return new CacheHeader(key, etag, serverDate, lastModified, ttl, softTtl, headers);
        }
    }
}
