package com.obsavel.album.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDateUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void durationsRoundAtHalfASecondAndCarryIntoMinutes() {
        assertEquals("01:05", FileDateUtils.formatDuration(65_900));
        assertEquals("01:06", FileDateUtils.formatDurationRounded(65_500));
        assertEquals("01:00", FileDateUtils.formatDurationRounded(59_600));
        assertEquals("--:--", FileDateUtils.formatDuration(-1));
    }

    @Test
    public void extensionIsTheTextAfterTheLastDot() {
        assertEquals("mp4", FileDateUtils.getFileExtension("a.b/clip.mp4"));
        assertEquals("noext", FileDateUtils.getFileExtension("noext"));
    }

    @Test
    public void copyFileCreatesTheTargetFolderAndRefusesAMissingSource() throws Exception {
        File src = tmp.newFile("a.jpg");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        File dst = new File(tmp.getRoot(), "new/dir/b.jpg");
        assertTrue(FileDateUtils.copyFile(src.getPath(), dst.getPath()));
        assertEquals(3, dst.length());
        assertFalse(FileDateUtils.copyFile(new File(tmp.getRoot(), "none").getPath(), dst.getPath()));
    }
}
