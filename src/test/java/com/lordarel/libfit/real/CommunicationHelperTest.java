/*
 * Exercises CommunicationHelper's action queue with no Bluetooth at all. Its sender lambda records
 * each outgoing byte array as text in sent, and listener() records each success or failure by name
 * in results. Each test feeds the helper's write and read callbacks by hand. Together they check
 * that the helper sends one action at a time in order, retries a write up to three times, and
 * restarts or fails a group as one unit.
 */
package com.lordarel.libfit.real;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunicationHelperTest {
    private final List<String> sent = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    /**
     * Arrays.toString turns each byte array the helper sends into text such as "[7, 64]", so the
     * sent list can be compared with plain string lists.
     */
    private final CommunicationHelper helper = new CommunicationHelper(data -> sent.add(Arrays.toString(data)));

    private CommunicationHelper.IResultActionListener listener(String name) {
        return new CommunicationHelper.IResultActionListener() {
            @Override
            public void onSuccess(byte[] data) {
                results.add(name + " " + Arrays.toString(data));
            }

            @Override
            public void onError() {
                results.add(name + " failed");
            }
        };
    }

    private CommunicationHelper.ActionSingle write(int code, int value) {
        // A write action sends its code byte followed by the byte the supplier returns, so
        // write(7, 64) goes out as [7, 64].
        return CommunicationHelper.createWriteAction(new byte[]{(byte) code}, () -> new byte[]{(byte) value}, listener("write " + code));
    }

    /**
     * Takes ints so byte values can be written plainly; each one is narrowed to a byte.
     */
    private static BluetoothDevice.Response reply(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        return new BluetoothDevice.Response(data);
    }

    @Test
    public void oneActionAtATimeInOrder() {
        helper.addAction(write(7, 64));
        helper.addAction(CommunicationHelper.createReadAction(new byte[]{0x74}, listener("read")));
        // Only the first action has gone out; the read waits in the queue until the write is
        // acknowledged.
        assertEquals(Arrays.asList("[7, 64]"), sent);

        // The acknowledgement completes the write, whose listener gets null data, and sends the
        // read's single code byte: 0x74, printed as 116.
        helper.onWriteSuccess(reply());
        assertEquals(Arrays.asList("[7, 64]", "[116]"), sent);
        helper.onWriteSuccess(reply());
        // For a read, the write acknowledgement only confirms the request went out; the listener
        // is called once the data arrives through onReadSuccess.
        assertEquals("an acknowledged read waits for its answer", Arrays.asList("write 7 null"), results);
        helper.onReadSuccess(reply(7));
        assertEquals(Arrays.asList("write 7 null", "read [7]"), results);
    }

    @Test
    public void writeIsSentThreeTimesAtMostThenFails() {
        helper.addAction(write(7, 64));
        helper.addAction(write(9, 1));
        // Each write error sends the same bytes again; the third error, after the third send,
        // gives up instead.
        helper.onWriteError();
        helper.onWriteError();
        assertEquals(Arrays.asList("[7, 64]", "[7, 64]", "[7, 64]"), sent);
        helper.onWriteError();
        assertEquals(Arrays.asList("write 7 failed"), results);
        // A failed action does not block the queue: the next action is sent right after the
        // failure is reported.
        assertEquals("the next action follows", "[9, 1]", sent.get(3));
    }

    @Test
    public void groupRestartsFromItsFirstActionAndFailsAsAWhole() {
        List<CommunicationHelper.ActionSingle> actions = Arrays.asList(write(1, 12), write(2, 30));
        helper.addGroupAction(CommunicationHelper.createGroupActions(actions, new CommunicationHelper.IResultGroupActionListener() {
            @Override
            public void onSuccess(List<CommunicationHelper.ActionSingle> actionSingles) {
                results.add("group done");
            }

            @Override
            public void onError(List<CommunicationHelper.ActionSingle> actionSingles) {
                results.add("group failed");
            }
        }));
        helper.onWriteSuccess(reply());
        helper.onWriteError();
        // The error on the second write restarts the group from its first write, not from the
        // write that failed.
        assertEquals(Arrays.asList("[1, 12]", "[2, 30]", "[1, 12]"), sent);
        helper.onWriteError();
        helper.onWriteError();
        // Three errors in all make the group fail. Only the group listener reports; neither
        // write's own listener is called, not even for the first write's earlier success.
        assertEquals("the actions' own listeners stay silent", Arrays.asList("group failed"), results);
    }
}
