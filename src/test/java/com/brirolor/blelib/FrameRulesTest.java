/*
 * Checks the framing of traffic between phone and watch against StandInWatch, which WatchRig
 * connects; it records each frame the phone writes and can send frames back. Outgoing tests call
 * WriteCommandToBle and wait on the watch's frame count. Incoming tests hand frames built by
 * WatchRig.frame and WatchRig.records to the watch, then read the parsed lines collected in
 * rig.got or the acknowledgements in rig.acks. WatchRig.finish runs after every test.
 */
package com.brirolor.blelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirolor.blelib.bluetooth.BleAdapterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInWatch;

/**
 * The rules of the frames between the phone and the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    @After
    public void tearDown() {
        WatchRig.finish();
    }

    @Test
    public void framesCarryLengthKeyDataAndChecksum() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0).connect();
        WriteCommandToBle.requestSettingInfo();
        WriteCommandToBle.setTargetStep(8000);
        char[] text = new char[300];
        Arrays.fill(text, 'x');
        // The 300 characters are cut to 196 bytes, so the frame is 9 + 3 + 196 = 208 bytes with
        // the text starting at byte 12.
        WriteCommandToBle.sendMessage(8, new String(text)); // cut to 196 bytes of text
        StandInWatch.await(() -> rig.watch.frames().size() == 3);
        assertEquals("df 00 05 ee 09 01 00 00 00", WatchRig.hex(rig.watch.frames().get(0)));
        // The target of 8000 is 0x1F40 and ends the frame as 1f 40.
        assertEquals("df 00 09 51 02 01 03 00 04 00 00 1f 40", WatchRig.hex(rig.watch.frames().get(1)));
        byte[] message = rig.watch.frames().get(2);
        assertEquals(9 + 3 + 196, message.length);
        assertEquals(new String(text, 0, 196), new String(message, 12, 196));
    }

    @Test
    public void longFrameIsSplitToThePacketSizeAndHeldInFlightUntilAcknowledged() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0).connect();
        // With automatic acknowledgement off, the first frame stays in flight and the next command
        // has to wait.
        rig.watch.autoAck = false;
        byte[] info = new byte[300];
        for (int i = 0; i < info.length; i++) info[i] = (byte) i;
        // 300 bytes of data make a 309-byte frame, with the data from byte 9, so it goes out as a
        // 244-byte packet followed by a 65-byte one.
        WriteCommandToBle.sendCustomInfo((byte) 7, info);
        WriteCommandToBle.setTargetStep(8000);
        StandInWatch.await(() -> rig.watch.frames().size() == 1);
        // Even after idling, the target-step frame has not been written.
        WatchRig.idle();
        assertEquals(1, rig.watch.frames().size());
        List<Integer> packets = new ArrayList<>();
        for (StandInWatch.Write write : rig.watch.writes()) packets.add(write.value.length);
        int max = BleAdapterManager.getInstance().getMaxPacketSize();
        assertEquals(244, max);
        assertEquals(Arrays.asList(max, 309 - max), packets);
        byte[] frame = rig.watch.frames().get(0);
        // Byte 3 must equal the checksum WatchRig computes from the frame.
        assertEquals(WatchRig.checksum(frame), frame[3]);
        assertArrayEquals(info, Arrays.copyOfRange(frame, 9, frame.length));

        // The acknowledgement releases the queued frame, whose byte 6 is the same 03 as in the
        // target-step frame of the first test.
        rig.watch.ack();
        StandInWatch.await(() -> rig.watch.frames().size() == 2);
        assertEquals(3, rig.watch.frames().get(1)[6]);
    }

    @Test
    public void notificationsAreJoinedIntoOneFrame() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0).connect();
        // 24 hourly entries lie 8 bytes apart; the last value sits at offset 9 + 23 * 8 = 193, the
        // final byte of the 194.
        byte[] day = new byte[194];
        day[0] = 0x30;
        day[1] = 0x2F;
        StringBuilder expected = new StringBuilder("day 2024-01-15");
        for (int h = 0; h < 24; h++) {
            day[3 + h * 8] = (byte) (h * 10);
            day[5 + h * 8] = (byte) h;
            day[9 + h * 8] = (byte) (h + 100);
            expected.append(" ").append(h * 10).append("/").append(h).append("/").append(h + 100);
        }
        rig.watch.send(WatchRig.frame(5, 2, day)); // 203 bytes in 11 notifications
        StandInWatch.await(() -> rig.got.size() == 1);
        assertEquals(expected.toString(), rig.got.get(0));
    }

    @Test
    public void badChecksumIsAnsweredWithTheNackAndNotParsed() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0).connect();
        // 3725 seconds is 1 h 2 min 5 s, the time the parsed line shows.
        byte[] frame = WatchRig.frame(5, 4, WatchRig.records(3725, 0, 72));
        byte[] bad = frame.clone();
        // Changing byte 3 breaks the checksum.
        bad[3]++;
        rig.watch.send(bad);
        StandInWatch.await(() -> rig.acks().size() == 1);
        WatchRig.idle();
        assertEquals(Arrays.asList("fd 00 05 0e 05 04 00 03 00"), rig.acks());
        // The bad frame produced no parsed line.
        assertTrue(rig.got.isEmpty());

        rig.watch.send(frame); // sent again, it is taken
        StandInWatch.await(() -> rig.acks().size() == 2);
        assertEquals("fd 00 05 0c 05 04 00 00 01", rig.acks().get(1));
        assertEquals(Arrays.asList("hr 2024-01-15 01:02:05 72"), rig.got);
    }

    @Test
    public void outOfRangeRecordsAreDropped() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0).connect();
        StandInWatch watch = rig.watch;
        // Heart rate keeps 40 and 160 and drops 39 and 161.
        watch.send(WatchRig.frame(5, 4, WatchRig.records(3600, 0, 39, 3601, 0, 40, 3602, 0, 160, 3603, 0, 161)));
        // Blood pressure keeps 50/30 and 255/200; 49/80, 120/29 and 120/201 each fall outside
        // 50..255 or 30..200.
        watch.send(WatchRig.frame(5, 5, WatchRig.records(3600, 49, 80, 3601, 50, 30, 3602, 120, 29, 3603, 255, 200, 3604, 120, 201)));
        // Temperature keeps 30/0 and 50/0 as 30.0 and 50.0 and drops 29/9 and 50/1.
        watch.send(WatchRig.frame(5, 0x0D, WatchRig.records(3600, 29, 9, 3601, 30, 0, 3602, 50, 0, 3603, 50, 1)));
        watch.send(WatchRig.frame(8, 0, 0, 0, 0x77, 0x80, 0x1F, 0, 1, 0x80, 0, 0x7F, 0, 0, 0x7F, 0, 1));
        // The first steps frame, whose leading count 0x0003A981 is 240001, is reported as zeros.
        watch.send(WatchRig.frame(5, 0x0C, 0, 3, 0xA9, 0x81, 0, 0, 0, 1, 0, 0, 0, 1));
        // This frame's three big-endian counts, 0x3E8, 0x2BC and 0xC350, are 1000, 700 and 50000.
        watch.send(WatchRig.frame(5, 0x0C, 0, 0, 3, 0xE8, 0, 0, 2, 0xBC, 0, 0, 0xC3, 0x50));
        assertEquals(Arrays.asList("hr 2024-01-15 01:00:01 40", "hr 2024-01-15 01:00:02 160",
                "bp 2024-01-15 01:00:01 50/30", "bp 2024-01-15 01:00:03 255/200",
                "temp 2024-01-15 01:00:01 30.0", "temp 2024-01-15 01:00:02 50.0",
                "alarms 7:30 31", "steps 0 0 0", "steps 1000 700 50000"), rig.got);
    }

    @Test
    public void settingAcknowledgementReachesTheSettingResultListener() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0).connect();
        // Every acknowledgement now reports failure, which reaches the listener as false.
        rig.watch.ackSuccess = false;
        WriteCommandToBle.setWearHand(true);
        WriteCommandToBle.requestAlarmClock(); // not a setting: its acknowledgement is no result
        WriteCommandToBle.setVibrationEnable(true);
        // Three frames go out, but only the two settings give results, numbered 6 and 8.
        StandInWatch.await(() -> rig.watch.frames().size() == 3 && rig.got.size() == 2);
        assertEquals(Arrays.asList("setting 6 false", "setting 8 false"), rig.got);
    }
}
