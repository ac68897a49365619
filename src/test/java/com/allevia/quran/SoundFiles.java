package com.allevia.quran;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test helper: the main expansion file as a real zip of stored entries 001.mp3 … (content "sura NNN"). */
public final class SoundFiles {

    public static String content(int sura) {
        return String.format("sura %03d", sura);
    }

    /** Writes entries 1..count at the start of the file and the zip directory at its end, at the exact size. */
    public static File write(Context c, int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= count; i++) {
                byte[] data = content(i).getBytes(StandardCharsets.US_ASCII);
                ZipEntry e = new ZipEntry(String.format("%03d.mp3", i));
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(data);
                zip.closeEntry();
            }
        }
        byte[] z = bytes.toByteArray();
        ByteBuffer b = ByteBuffer.wrap(z).order(ByteOrder.LITTLE_ENDIAN);
        int dirOffset = b.getInt(z.length - 22 + 16);
        long size = Config.xAPKS[0].mFileSize;
        long newDirOffset = size - (z.length - dirOffset);
        b.putInt(z.length - 22 + 16, (int) newDirOffset);
        File f = new File(Helpers.generateSaveFileName(c, Helpers.getExpansionAPKFileName(c, true, 1)));
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(size);
            out.write(z, 0, dirOffset);
            out.seek(newDirOffset);
            out.write(z, dirOffset, z.length - dirOffset);
        }
        return f;
    }

    /** Device stand-in setup: a mounted shared storage in a fresh folder (addExternalDir), so that the app has an OBB folder. */
    public static void mountStorage() {
        ShadowEnvironment.addExternalDir("storage" + System.nanoTime());
    }

    /** Changes one byte of 001.mp3's data (right after its 30-byte local header and 7-byte name). */
    public static void corruptFirstEntry(File f) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.seek(37);
            out.write('X');
        }
    }

    /** MediaPlayer stand-in setup: a descriptor's source is named by the 8 bytes it starts with; 60 s each. */
    public static void namePlayedSourcesByContent() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            ByteBuffer buf = ByteBuffer.allocate(8);
            try {
                new FileInputStream(fd).getChannel().read(buf, offset);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return new String(buf.array(), StandardCharsets.US_ASCII);
        });
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }
}
