// Stand-in for the APK expansion zip library (com.android.vending.expansion.zipfile): reads the entries of one or
// more zip files (main, then patches that override it) straight from the zip's central directory, so that a
// stored entry can be handed to MediaPlayer as a slice of the file.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

public class ZipResourceFile {

    public static final class ZipEntryRO {
        public final File mFile;
        public final String mFileName;
        public int mMethod;
        public long mCRC32;
        public long mCompressedLength;
        public long mUncompressedLength;
        public long mLocalHdrOffset;
        public long mOffset = -1;

        ZipEntryRO(File file, String fileName) {
            mFile = file;
            mFileName = fileName;
        }

        boolean isUncompressed() {
            return mMethod == 0;
        }
    }

    final LinkedHashMap<String, ZipEntryRO> mHashMap = new LinkedHashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /** Adds the entries of another zip; an entry of the same name replaces the earlier one. */
    public void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            // The end-of-central-directory record: the last 22 bytes, or earlier when a comment follows it.
            long len = f.length();
            int scan = (int) Math.min(len, 0xffff + 22);
            byte[] tail = new byte[scan];
            f.seek(len - scan);
            f.readFully(tail);
            ByteBuffer b = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = scan - 22; i >= 0; i--) {
                if (b.getInt(i) == 0x06054b50) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                throw new ZipException("Not a zip file: " + zipFileName);
            }
            int count = b.getShort(eocd + 10) & 0xffff;
            long dirSize = b.getInt(eocd + 12) & 0xffffffffL;
            long dirOffset = b.getInt(eocd + 16) & 0xffffffffL;
            byte[] dir = new byte[(int) dirSize];
            f.seek(dirOffset);
            f.readFully(dir);
            ByteBuffer d = ByteBuffer.wrap(dir).order(ByteOrder.LITTLE_ENDIAN);
            int p = 0;
            for (int i = 0; i < count; i++) {
                if (d.getInt(p) != 0x02014b50) {
                    throw new ZipException("Bad central directory in " + zipFileName);
                }
                int nameLen = d.getShort(p + 28) & 0xffff;
                int extraLen = d.getShort(p + 30) & 0xffff;
                int commentLen = d.getShort(p + 32) & 0xffff;
                ZipEntryRO e = new ZipEntryRO(file, new String(dir, p + 46, nameLen, "UTF-8"));
                e.mMethod = d.getShort(p + 10) & 0xffff;
                e.mCRC32 = d.getInt(p + 16) & 0xffffffffL;
                e.mCompressedLength = d.getInt(p + 20) & 0xffffffffL;
                e.mUncompressedLength = d.getInt(p + 24) & 0xffffffffL;
                e.mLocalHdrOffset = d.getInt(p + 42) & 0xffffffffL;
                // The data follows the local header, whose name and extra field may differ in length.
                byte[] local = new byte[30];
                f.seek(e.mLocalHdrOffset);
                f.readFully(local);
                ByteBuffer l = ByteBuffer.wrap(local).order(ByteOrder.LITTLE_ENDIAN);
                if (l.getInt(0) != 0x04034b50) {
                    throw new ZipException("Bad local header of " + e.mFileName);
                }
                e.mOffset = e.mLocalHdrOffset + 30 + (l.getShort(26) & 0xffff) + (l.getShort(28) & 0xffff);
                mHashMap.put(e.mFileName, e);
                p += 46 + nameLen + extraLen + commentLen;
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return mHashMap.values().toArray(new ZipEntryRO[0]);
    }

    /** A descriptor on the entry's bytes inside the zip; null for a missing or compressed entry. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO e = mHashMap.get(assetPath);
        if (e == null || !e.isUncompressed()) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(e.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, e.mOffset, e.mUncompressedLength);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /** The entry's contents, inflated if stored compressed; null for a missing entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        final ZipEntryRO e = mHashMap.get(assetPath);
        if (e == null) {
            return null;
        }
        final FileInputStream in = new FileInputStream(e.mFile);
        in.getChannel().position(e.mOffset);
        InputStream slice = new InputStream() {
            long left = e.mCompressedLength;

            public int read() throws IOException {
                if (left <= 0) return -1;
                int c = in.read();
                if (c >= 0) left--;
                return c;
            }

            public int read(byte[] buf, int off, int n) throws IOException {
                if (left <= 0) return -1;
                int r = in.read(buf, off, (int) Math.min(n, left));
                if (r > 0) left -= r;
                return r;
            }

            public void close() throws IOException {
                in.close();
            }
        };
        return e.isUncompressed() ? slice : new InflaterInputStream(slice, new Inflater(true));
    }
}
