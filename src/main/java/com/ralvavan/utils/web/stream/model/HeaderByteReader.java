/*
 * Parses a zip's structure from the tail of the file held in memory. The constructor reads exactly
 * length bytes and records where they sit in the file, so absolute zip offsets become buffer
 * positions by subtracting _bufferStart. readEndOfCentralDirectoryRecord scans backwards for the
 * end record and follows the zip64 locator when a field is saturated. readAllHeaders then walks
 * the central directory entries from the start of the directory, reads their zip64 extra fields,
 * sets each entry's end offset and builds a ZipModel. When the tail is too short to hold the end
 * record, a ZipException with END_OF_CENTRAL_DIRECTORY_NOT_FOUND tells the caller to read more
 * bytes from earlier in the file.
 */
package com.ralvavan.utils.web.stream.model;

import com.ralvavan.utils.web.stream.exception.ZipException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the structure of a zip from bytes taken at the end of the zip file: the end of central
 * directory record, and the central directory when the bytes start with it.
 */
public class HeaderByteReader {

    private static final int CENTRAL_FILE_HEADER_SIGNATURE = 0x02014b50;
    private static final int END_OF_CENTRAL_DIR_SIGNATURE = 0x06054b50;
    private static final int ZIP64_END_OF_CENTRAL_DIR_LOCATOR_SIGNATURE = 0x07064b50;
    private static final int ZIP64_END_OF_CENTRAL_DIR_SIGNATURE = 0x06064b50;
    /**
     * Fixed part of the end record before its comment; the backward scan starts this far before
     * the end.
     */
    private static final int END_OF_CENTRAL_DIR_SIZE = 22;
    /**
     * Fixed part of a central entry before its name, extra field and comment.
     */
    private static final int CENTRAL_FILE_HEADER_SIZE = 46;
    /**
     * A 32-bit field holding this value signals that the real value is in a zip64 structure.
     */
    private static final long ZIP64_MARKER = 0xFFFFFFFFL;
    /**
     * General purpose flag bit 11: when set the name is UTF-8, otherwise code page 437.
     */
    private static final int UTF8_FLAG = 1 << 11;

    private final byte[] _buffer;
    private final long _fileLength;
    /**
     * File offset of _buffer[0]; for example, 1000 bytes read from a 5000-byte zip start at 4000.
     */
    private final long _bufferStart;

    /**
     * @param in         the bytes, which end where the zip file ends
     * @param length     number of bytes to read from in
     * @param fileLength size of the whole zip file
     */
    public HeaderByteReader(InputStream in, int length, long fileLength) throws IOException {
        _buffer = new byte[length];
        int read = 0;
        // Loops because read may return fewer bytes than asked for; an early end of the stream is
        // an error rather than a short buffer.
        while (read < length) {
            int n = in.read(_buffer, read, length - read);
            if (n < 0) {
                throw new ZipException("Unexpected end of data");
            }
            read += n;
        }
        _fileLength = fileLength;
        _bufferStart = fileLength - length;
    }

    /**
     * Finds the end of central directory record, searching backwards from the end.
     *
     * @throws ZipException with code {@link ZipException#END_OF_CENTRAL_DIRECTORY_NOT_FOUND} when
     *                      the bytes do not hold it (or the zip64 record it points to)
     */
    public EndCentralDirRecord readEndOfCentralDirectoryRecord() throws ZipException {
        int position = findEndOfCentralDirectory();
        EndCentralDirRecord record = new EndCentralDirRecord();
        // Fixed offsets inside the end record: entry count at 10, directory size at 12, directory
        // offset at 16.
        record.setTotalEntries(readShort(position + 10));
        record.setSizeOfCentralDir(readInt(position + 12));
        record.setOffsetOfStartOfCentralDir(readInt(position + 16));

        // Either field being saturated means the real values are in the zip64 record.
        if (record.getOffsetOfStartOfCentralDir() == ZIP64_MARKER || record.getSizeOfCentralDir() == ZIP64_MARKER) {
            readZip64Record(position, record);
        }

        // Rejects a directory that reaches past the end of the file, for example offset 4000 plus
        // size 1200 in a 5000-byte file.
        if (record.getOffsetOfStartOfCentralDir() < 0
                || record.getOffsetOfStartOfCentralDir() + record.getSizeOfCentralDir() > _fileLength) {
            throw new ZipException("Invalid Zip: central directory out of the file");
        }
        return record;
    }

    /**
     * Reads the central directory, which the bytes must start with, and the end record after it.
     */
    public ZipModel readAllHeaders() throws ZipException {
        EndCentralDirRecord endRecord = readEndOfCentralDirectoryRecord();
        // The directory offset as a buffer position; a negative value means the bytes read start
        // after the directory.
        long centralDirStart = endRecord.getOffsetOfStartOfCentralDir() - _bufferStart;
        if (centralDirStart < 0) {
            throw new ZipException("Central directory not in the bytes read");
        }

        List<FileHeader> headers = new ArrayList<FileHeader>();
        int position = (int) centralDirStart;
        // Stops at the first signature that is not an entry, normally the zip64 record or the end
        // record, or when an entry's fixed part would not fit in the buffer.
        while (position + CENTRAL_FILE_HEADER_SIZE <= _buffer.length && readInt(position) == CENTRAL_FILE_HEADER_SIGNATURE) {
            // Offsets inside the 46-byte entry: flags 8, method 10, CRC 16, sizes 20 and 24, name,
            // extra and comment lengths 28, 30 and 32, local header offset 42.
            int flags = readShort(position + 8);
            FileHeader header = new FileHeader();
            header.setCompressionMethod(readShort(position + 10));
            header.setCrc32(readInt(position + 16));
            header.setCompressedSize(readInt(position + 20));
            header.setUncompressedSize(readInt(position + 24));
            int nameLength = readShort(position + 28);
            int extraLength = readShort(position + 30);
            int commentLength = readShort(position + 32);
            header.setOffsetLocalHeader(readInt(position + 42));

            int nameStart = position + CENTRAL_FILE_HEADER_SIZE;
            // Only the name and the extra field must fit, since they are read; the comment is only
            // skipped over, and the loop guard catches a run past the end.
            if (nameStart + nameLength + extraLength > _buffer.length) {
                throw new ZipException("Truncated central directory");
            }
            Charset charset = Charset.forName((flags & UTF8_FLAG) != 0 ? "UTF-8" : "Cp437");
            header.setFileName(new String(_buffer, nameStart, nameLength, charset));
            // The extra field follows the name; a zip64 block there replaces the saturated sizes
            // and offset.
            readZip64Extra(header, nameStart + nameLength, extraLength);

            headers.add(header);
            // The next entry follows the comment; for example, an entry at 0 with a 5-byte name
            // and no extra field or comment puts the next entry at 51.
            position = nameStart + nameLength + extraLength + commentLength;
        }

        // each entry ends where the next one in the file starts, the last one at the directory
        List<FileHeader> byOffset = new ArrayList<FileHeader>(headers);
        // The sort works on a copy, so headers keeps directory order; for example, offsets 0, 300
        // and 120 with the directory at 500 get the ends 120, 500 and 300.
        Collections.sort(byOffset, new Comparator<FileHeader>() {
            @Override
            public int compare(FileHeader a, FileHeader b) {
                return Long.compare(a.getOffsetLocalHeader(), b.getOffsetLocalHeader());
            }
        });
        for (int i = 0; i < byOffset.size(); i++) {
            long end = i + 1 < byOffset.size() ? byOffset.get(i + 1).getOffsetLocalHeader() : endRecord.getOffsetOfStartOfCentralDir();
            byOffset.get(i).setEndOffsetLocalHeader(end);
        }

        Map<String, FileHeader> mapped = new HashMap<String, FileHeader>();
        for (FileHeader header : headers) {
            // With duplicate names, the map keeps the later entry while the list keeps both.
            mapped.put(header.getFileName(), header);
        }

        CentralDirectory centralDirectory = new CentralDirectory();
        centralDirectory.setFileHeaders(headers);
        ZipModel model = new ZipModel();
        model.setCentralDirectory(centralDirectory);
        model.setEndCentralDirRecord(endRecord);
        model.setMappedFileHeaders(mapped);
        model.setContentLength(_fileLength);
        return model;
    }

    private int findEndOfCentralDirectory() throws ZipException {
        // Starts from the last position where a full record fits and goes backwards, since a
        // trailing comment pushes the record earlier.
        for (int position = _buffer.length - END_OF_CENTRAL_DIR_SIZE; position >= 0; position--) {
            if (readInt(position) == END_OF_CENTRAL_DIR_SIGNATURE) {
                int commentLength = readShort(position + 20);
                // A signature is accepted only if its comment ends exactly at the buffer end, so
                // matching bytes inside a comment are passed over; for example, with 100 bytes and
                // a 10-byte comment the record must start at 68.
                if (position + END_OF_CENTRAL_DIR_SIZE + commentLength == _buffer.length) {
                    return position;
                }
            }
        }
        throw new ZipException("End of central directory not found", ZipException.END_OF_CENTRAL_DIRECTORY_NOT_FOUND);
    }

    private void readZip64Record(int endRecordPosition, EndCentralDirRecord record) throws ZipException {
        // The zip64 locator is 20 bytes long and sits right before the end record.
        int locator = endRecordPosition - 20;
        if (locator < 0) {
            throw new ZipException("Zip64 locator not in the bytes read", ZipException.END_OF_CENTRAL_DIRECTORY_NOT_FOUND);
        }
        // Without a locator, the record keeps the 32-bit values as read.
        if (readInt(locator) != ZIP64_END_OF_CENTRAL_DIR_LOCATOR_SIGNATURE) {
            return;
        }
        // The locator holds the absolute offset of the zip64 record at its offset 8.
        long recordOffset = readLong(locator + 8) - _bufferStart;
        if (recordOffset < 0) {
            throw new ZipException("Zip64 record not in the bytes read", ZipException.END_OF_CENTRAL_DIRECTORY_NOT_FOUND);
        }
        int position = (int) recordOffset;
        if (readInt(position) != ZIP64_END_OF_CENTRAL_DIR_SIGNATURE) {
            throw new ZipException("Invalid Zip64 record");
        }
        // Zip64 record fields: entry count at 32, directory size at 40, directory offset at 48.
        record.setTotalEntries((int) readLong(position + 32));
        record.setSizeOfCentralDir(readLong(position + 40));
        record.setOffsetOfStartOfCentralDir(readLong(position + 48));
    }

    private void readZip64Extra(FileHeader header, int start, int length) {
        int position = start;
        int end = start + length;
        // Each extra block is a 2-byte id, a 2-byte size and its data; blocks are walked until the
        // zip64 block, id 1.
        while (position + 4 <= end) {
            int id = readShort(position);
            int size = readShort(position + 2);
            int data = position + 4;
            if (id == 0x0001) {
                // Zip64 values appear only for saturated fields, in this order, so each is read
                // from the next 8 bytes; for example, if only the offset is saturated, it is the
                // first 8 bytes.
                if (header.getUncompressedSize() == ZIP64_MARKER && data + 8 <= end) {
                    header.setUncompressedSize(readLong(data));
                    data += 8;
                }
                if (header.getCompressedSize() == ZIP64_MARKER && data + 8 <= end) {
                    header.setCompressedSize(readLong(data));
                    data += 8;
                }
                if (header.getOffsetLocalHeader() == ZIP64_MARKER && data + 8 <= end) {
                    header.setOffsetLocalHeader(readLong(data));
                }
                return;
            }
            position = data + size;
        }
    }

    private int readShort(int position) {
        // Little-endian, as zip fields are: the bytes 0x34 0x12 give 0x1234.
        return (_buffer[position] & 0xff) | ((_buffer[position + 1] & 0xff) << 8);
    }

    /**
     * Returned as a long so that a 32-bit value above 2^31 stays positive.
     */
    private long readInt(int position) {
        return ((long) readShort(position)) | (((long) readShort(position + 2)) << 16);
    }

    private long readLong(int position) {
        // Low 32 bits first, then the high 32 bits.
        return readInt(position) | (readInt(position + 4) << 32);
    }
}
