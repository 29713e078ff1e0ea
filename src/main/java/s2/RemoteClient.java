/*
 * Runs one session of the older remote protocol and turns its traffic into Listener callbacks on
 * the given Handler. connect starts a thread that opens the TLS socket, sends the configure packet
 * and then reads packets until the stream ends, passing each through dispatch to the events
 * adapter, which posts to the listener. Every outgoing packet goes through one writer thread, so
 * packets leave in the order they were queued. The configured flag gates the public senders, and
 * queries block their caller until the reader thread completes a future by id.
 */
package s2;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLSocket;

import app.discovery.ConnectionInfo;
import app.remote2.InputEventListener;
import app.remote2.PacketBuilder;
import remote.ClientCertStore;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.BuildInfo;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.TvCapabilities;

/**
 * The client of the older TV remote protocol: TLS over TCP to the TV's remote port, the phone
 * identified by its client certificate. Packets are framed as {@link Packet} describes; the
 * phone's are built by PacketBuilder:
 * configure 0, key 2 (sequence, action, key code), IME 18 (sub-command first), cursor updates 19,
 * interactive on/off 11/12, voice start 29 then 13 (rate, channels, bits) and 14 (PCM), voice end
 * 28, bug report 21, cancel bug report 6, pairing secret 30.
 * <p>
 * The TV answers with: 1 configured (name, model, major, minor, count, key/value strings),
 * 3 status (int: 401 pairing required; others reject the configuration, or once configured are
 * errors), 4 error (int), 8 capabilities (app switch boolean), 11 IME shown (editor info: input
 * type, IME options, hint, selection start and end; restarting; extracted text: text, selection
 * start and end; fullscreen), 12 IME hidden, 13 completions (count, then id, position, text,
 * label), 18 a query's answer (the query's sub-command, its id, then a string for 12/13/14, an
 * extracted text for 15, an int for 16), 21 data (name, state, error, int count and bytes: name
 * "bugreport" is the bug report status, others are its assets), 22 bundle (action, count, key/value
 * strings), 23 named value (name, int).
 * <p>
 * Pairing: a TV that does not know the certificate answers the configure with status 401 and
 * shows a code; the secret is SHA-256 over the phone's public key, the TV's public key and the
 * code's upper-case characters. The TV answers a right secret with its configuration, a wrong one
 * with status 403, and closes.
 */
public class RemoteClient {
    private static final String TAG = "RemoteClient";
    public static final int STATUS_PAIRING_REQUIRED = 401;
    /** How long a query waits for the TV's answer. */
    private static final long QUERY_TIMEOUT_MS = 2000;

    private final Context context;
    private final ConnectionInfo info;
    private final Listener listener;
    private final Handler handler;
    private final PacketBuilder builder = new PacketBuilder();
    /**
     * One thread serialises all writes. It is shut down on connect failure, at link end and in
     * close, after which write's execute calls are rejected and silently dropped.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Queries awaiting an answer, keyed by the id carried in the query packet; answer removes the
     * entry, so a late or duplicate answer finds nothing and is dropped.
     */
    private final Map<Long, CompletableFuture<Object>> pending = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first query id is 1.
     */
    private final AtomicLong queryIds = new AtomicLong();
    private volatile SSLSocket socket;
    /**
     * Published together with socket under the lock in run; only writer-thread tasks use it.
     */
    private OutputStream out;
    private volatile boolean connected, configured, closed;
    /**
     * Non-null exactly while a voice stream runs; the capture thread keeps reading only while this
     * still holds its own recorder.
     */
    private volatile AudioRecord recorder;

    private RemoteClient(Context context, ConnectionInfo info, Listener listener, Handler handler) {
        this.context = context;
        this.info = info;
        this.listener = listener;
        this.handler = handler;
    }

    /** Starts connecting to the TV in the background; the listener hears how it goes. */
    public static RemoteClient connect(Context context, ConnectionInfo info, Listener listener, Handler handler) {
        RemoteClient client = new RemoteClient(context, info, listener, handler);
        new Thread(client::run, TAG).start();
        return client;
    }

    private void run() {
        post(l -> l.onConnecting(this));
        // Declared outside the try so the catch can close a socket that connected but failed the
        // handshake.
        SSLSocket s = null;
        try {
            s = (SSLSocket) ClientCertStore.sslContext(context).getSocketFactory().createSocket();
            // Connect timeout of 5000 ms.
            s.connect(new InetSocketAddress(info.getAddress(), info.getPort()), 5000);
            s.startHandshake();
            // The lock pairs with close: if close ran during the connect or handshake, the socket
            // is dropped instead of published, so a closed client never becomes connected.
            synchronized (this) {
                if (closed) throw new IOException("Closed while connecting");
                out = s.getOutputStream();
                socket = s;
                connected = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot connect to " + info, e);
            closeQuietly(s);
            writer.shutdown();
            post(l -> l.onConnectFailed(this));
            return;
        }
        // Posts onConnected before the configure packet is even queued, so the listener always
        // hears onConnected before any packet-driven callback.
        events.onStart();
        // Written directly rather than through send, because configured is still false at this
        // point.
        write(builder.buildHandshakePacket(1, 0, (byte) 1, (byte) 0, context.getPackageName()));
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Loops until Packet.read returns null at a clean end; a bad start byte, a truncated
            // packet, a body too short for dispatch's reads (BufferUnderflowException) or a socket
            // shut by close all land in the catch.
            for (Packet p; (p = Packet.read(in)) != null; ) dispatch(p);
        } catch (Exception e) {
            // After close the broken read is expected, since close shut the socket, so it is not
            // logged.
            if (!closed) Log.w(TAG, "Link to " + info + " broken", e);
        }
        connected = false;
        // Clearing configured makes later senders report UnconfiguredDeviceException.
        configured = false;
        writer.shutdown();
        closeQuietly(socket);
        // A user close ends in onDisposed; a link that ended by itself ends in onDisconnected.
        if (closed) events.onStop(); else events.onDisconnect();
    }

    private static void closeQuietly(SSLSocket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }

    /** Decodes one packet from the TV into the InputEventListener call it carries. */
    private void dispatch(Packet p) {
        // Each case reads the body in the sender's field order; bytes left unread are ignored, and
        // a body too short throws out of the read loop and ends the link.
        switch (p.type) {
            case 1: {
                // Java runs declarators and arguments left to right, so name is read before model
                // and major before minor, matching the wire.
                String name = p.string(), model = p.string();
                int major = p.int8(), minor = p.int8();
                events.onConnect(name, model, major, minor, readMap(p));
                break;
            }
            case 3: events.onStatusCode(p.int32()); break;
            case 4: events.onError(p.int32()); break;
            case 8: events.onCapabilities(new TvCapabilities(p.bool())); break;
            case 11: {
                EditorInfo editorInfo = new EditorInfo();
                editorInfo.inputType = p.int32();
                editorInfo.imeOptions = p.int32();
                editorInfo.hintText = p.string();
                editorInfo.initialSelStart = p.int32();
                editorInfo.initialSelEnd = p.int32();
                // Read into a local because the extracted text sits between this flag and the
                // fullscreen flag; the call's arguments are then evaluated in wire order.
                boolean restarting = p.bool();
                events.onInputStarted(editorInfo, restarting, readExtractedText(p), p.bool());
                break;
            }
            case 12: events.onHideIme(); break;
            case 13: {
                CompletionInfo[] completions = new CompletionInfo[p.int32()];
                for (int i = 0; i < completions.length; i++) {
                    // Arguments are evaluated in order: id as int64, position, text, label, which
                    // is the wire layout of each completion.
                    completions[i] = new CompletionInfo(p.int64(), p.int32(), p.string(), p.string());
                }
                events.onCompletions(completions);
                break;
            }
            case 18: {
                // An unknown sub-command leaves the answer unread and completes nothing, so its
                // waiting query times out.
                int sub = p.int8();
                long id = p.int64();
                if (sub == 12) events.onTextBeforeCursor(id, p.string());
                else if (sub == 13) events.onTextAfterCursor(id, p.string());
                else if (sub == 14) events.onSelectedText(id, p.string());
                else if (sub == 15) events.onExtractedText(id, readExtractedText(p));
                else if (sub == 16) events.onCursorCapsMode(id, p.int32());
                break;
            }
            case 21: {
                String name = p.string();
                int state = p.int32(), error = p.int32();
                byte[] data = new byte[p.int32()];
                // A count larger than the remaining body throws BufferUnderflowException and ends
                // the link.
                p.body.get(data);
                events.onData(name, state, error, data);
                break;
            }
            case 22: {
                int action = p.int32();
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> e : readMap(p).entrySet()) bundle.putString(e.getKey(), e.getValue());
                events.onAction(action, bundle);
                break;
            }
            case 23: events.onNamedValue(p.string(), p.int32()); break;
            // The body was already consumed whole by Packet.read, so skipping an unknown type
            // keeps the framing intact.
            default: Log.w(TAG, "Unknown packet type " + p.type);
        }
    }

    /**
     * Reads an int count, then that many key/value string pairs; a count of 0 or below gives an
     * empty map, and a repeated key keeps its last value.
     */
    private static Map<String, String> readMap(Packet p) {
        Map<String, String> map = new HashMap<>();
        for (int n = p.int32(); n > 0; n--) map.put(p.string(), p.string());
        return map;
    }

    /**
     * Field order is text, selection start, selection end; used both for IME shown (11) and for
     * the extracted-text answer (18 with sub-command 15).
     */
    private static ExtractedText readExtractedText(Packet p) {
        ExtractedText text = new ExtractedText();
        text.text = p.string();
        text.selectionStart = p.int32();
        text.selectionEnd = p.int32();
        return text;
    }

    /** What the TV's packets mean to the listener. */
    private final InputEventListener events = new InputEventListener() {
        @Override public void onStart() { post(l -> l.onConnected(RemoteClient.this)); }

        @Override public void onConnect(String name, String model, int major, int minor, Map<String, String> keyMap) {
            Log.i(TAG, "Configured by " + name + " " + model + " " + major + "." + minor);
            // Set before the callback is posted, so the listener already sees isConfigured() true
            // inside onConfigurationAccepted.
            configured = true;
            post(l -> l.onConfigurationAccepted(RemoteClient.this));
        }

        @Override public void onStatusCode(int status) {
            // Example: 401 always goes to onPairingRequired; 403 after a wrong secret arrives
            // while unconfigured, so it reaches onConfigurationRejected; any other status after
            // type 1 goes to onErrorCode.
            if (status == STATUS_PAIRING_REQUIRED) post(l -> l.onPairingRequired(RemoteClient.this));
            else if (!configured) post(l -> l.onConfigurationRejected(RemoteClient.this, status));
            else post(l -> l.onErrorCode(RemoteClient.this, status));
        }

        @Override public void onError(int cause) { post(l -> l.onErrorCode(RemoteClient.this, cause)); }

        @Override public void onCapabilities(TvCapabilities capabilities) {
            post(l -> l.onCapabilities(RemoteClient.this, capabilities));
            // Posted right after the capabilities on the same handler, so the listener has them by
            // the time it is told ready.
            post(l -> l.onReady(RemoteClient.this));
        }

        @Override public void onInputStarted(EditorInfo editorInfo, boolean restarting, ExtractedText text, boolean fullscreen) {
            // The fullscreen flag is not passed on to the listener.
            post(l -> l.onShowIme(RemoteClient.this, editorInfo, restarting, text));
        }

        @Override public void onHideIme() {
            post(l -> l.onHideIme(RemoteClient.this));
        }

        @Override public void onCompletions(CompletionInfo[] completions) {
            post(l -> l.onCompletions(RemoteClient.this, completions));
        }

        // Query answers complete the waiting future instead of reaching the listener.
        @Override public void onTextBeforeCursor(long id, CharSequence text) { answer(id, text); }
        @Override public void onTextAfterCursor(long id, CharSequence text) { answer(id, text); }
        @Override public void onSelectedText(long id, CharSequence text) { answer(id, text); }
        @Override public void onExtractedText(long id, ExtractedText text) { answer(id, text); }
        @Override public void onCursorCapsMode(long id, int capsMode) { answer(id, capsMode); }

        @Override public void onData(String type, int state, int error, byte[] data) {
            if ("bugreport".equals(type)) {
                post(l -> l.onBugReportStatus(RemoteClient.this, state));
            } else {
                Map<String, String> metadata = new HashMap<>();
                // For assets only the error code goes into the metadata; the state is not passed
                // on.
                metadata.put("error", String.valueOf(error));
                post(l -> l.onAsset(RemoteClient.this, type, metadata, data));
            }
        }

        @Override public void onAction(int actionId, Bundle extras) {
            post(l -> l.onReceivedBundle(RemoteClient.this, actionId, extras));
        }

        @Override public void onNamedValue(String name, int value) {
            // Only the name "developer" is handled, with any non-zero value meaning on; other
            // named values are dropped.
            if ("developer".equals(name)) post(l -> l.onDeveloperStatus(RemoteClient.this, value != 0));
        }

        @Override public void onDisconnect() { post(l -> l.onDisconnected(RemoteClient.this)); }
        @Override public void onStop() { post(l -> l.onDisposed(RemoteClient.this)); }

        // The TV's own keys, power state, messages and requests have no listener here.
        @Override public void onMessage(String action) { }
        @Override public void onKeyDown(byte keyCode) { }
        @Override public void onKeyUp(byte keyCode) { }
        @Override public void onCommand(byte commandCode) { }
        @Override public void setPowerState(boolean powerState) { }
        @Override public void onRequestSent(int imeAction, String label, BuildInfo info) { }
    };

    private void answer(long id, Object value) {
        // Removing before completing means a query that already timed out, and so removed its own
        // entry, ignores this late answer.
        CompletableFuture<Object> query = pending.remove(id);
        if (query != null) query.complete(value);
    }

    private interface Call {
        void on(Listener listener);
    }

    private void post(Call call) {
        // Handler.post queues in order, so callbacks reach the listener in the order they were
        // posted.
        handler.post(() -> call.on(listener));
    }

    private void write(byte[] packet) {
        try {
            // The packet is written later on the writer thread; an IOException there becomes
            // onError unless the client was closed.
            writer.execute(() -> {
                try {
                    out.write(packet);
                    out.flush();
                } catch (IOException e) {
                    if (!closed) post(l -> l.onError(this, e));
                }
            });
        } catch (RejectedExecutionException closedAlready) {
            // the link is closed: nothing more goes out
        }
    }

    /** Sends a packet of a configured session; before the TV accepted the configuration, reports an error. */
    private boolean send(byte[] packet) {
        // Returns false so callers such as query and startVoice can stop before doing more work.
        if (!configured) {
            post(l -> l.onError(this, new UnconfiguredDeviceException()));
            return false;
        }
        write(packet);
        return true;
    }

    /** Sends a query and waits for the answer with its id; null when none comes in time. */
    private Object query(long id, byte[] packet) {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        // Registered before the packet goes out, so even an answer that arrives at once finds its
        // future.
        pending.put(id, answer);
        if (!send(packet)) {
            pending.remove(id);
            return null;
        }
        try {
            // Blocks the calling thread for at most QUERY_TIMEOUT_MS while the reader thread
            // completes the future.
            return answer.get(QUERY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // On timeout or interruption the entry is removed so a late answer is dropped, and the
            // listener gets InputTimeoutException.
            pending.remove(id);
            post(l -> l.onError(this, new InputTimeoutException()));
            return null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConfigured() {
        return configured;
    }

    /** True while voice is streamed to the TV (from startVoice until stopVoice). */
    public boolean isInputActive() {
        return recorder != null;
    }

    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        stopVoice();
        try {
            // Closing on the writer thread puts the close after writes already queued, such as
            // stopVoice's end packet; the blocked reader then fails and run posts onDisposed.
            writer.execute(() -> closeQuietly(socket));
        } catch (RejectedExecutionException linkEndedAlready) {
            // the link is closed
        }
        // Later write calls are rejected and dropped from here on.
        writer.shutdown();
    }

    public void sendKeyEvent(int keyCode, int action) {
        send(builder.buildKeyEventPacket(action, keyCode));
    }

    public void setInteractive(boolean interactive) {
        send(interactive ? builder.getShowCommand() : builder.getHideCommand());
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        send(builder.buildCommitTextPacket(text, newCursorPosition));
    }

    public void commitCompletion(CompletionInfo completion) {
        send(builder.buildCompletionPacket(completion));
    }

    public void deleteSurroundingText(int beforeLength, int afterLength) {
        send(builder.buildDeleteSurroundingTextPacket(beforeLength, afterLength));
    }

    public void beginBatchEdit() {
        send(builder.buildBeginBatchEditPacket());
    }

    public void endBatchEdit() {
        send(builder.buildEndBatchEditPacket());
    }

    public void finishComposingText() {
        send(builder.buildFinishComposingTextPacket());
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        send(builder.buildComposingTextPacket(text, newCursorPosition));
    }

    public void setComposingRegion(int start, int end) {
        send(builder.buildComposingRegionPacket(start, end));
    }

    public void setSelection(int start, int end) {
        send(builder.buildSetSelectionPacket(start, end));
    }

    public void performEditorAction(int editorAction) {
        send(builder.buildPerformEditorActionPacket(editorAction));
    }

    public void requestCursorUpdates(int cursorUpdateMode) {
        send(builder.buildCursorUpdatesPacket(cursorUpdateMode != 0));
    }

    public CharSequence getTextBeforeCursor(int length, int flags) {
        // The same id goes into the packet and is the pending key; the atomic counter keeps
        // concurrent queries from sharing an id.
        long id = queryIds.incrementAndGet();
        return (CharSequence) query(id, builder.buildGetTextBeforeCursorPacket(id, length, flags));
    }

    public CharSequence getTextAfterCursor(int length, int flags) {
        long id = queryIds.incrementAndGet();
        return (CharSequence) query(id, builder.buildGetTextAfterCursorPacket(id, length, flags));
    }

    public CharSequence getSelectedText(int flags) {
        long id = queryIds.incrementAndGet();
        return (CharSequence) query(id, builder.buildGetSelectedTextPacket(id, flags));
    }

    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        long id = queryIds.incrementAndGet();
        return (ExtractedText) query(id, builder.buildExtractedTextPacket(id, request, flags));
    }

    public int getCursorCapsMode(int reqModes) {
        long id = queryIds.incrementAndGet();
        Object mode = query(id, builder.buildGetCursorCapsModePacket(id, reqModes));
        // A timeout or an unconfigured client yields 0 instead of null.
        return mode != null ? (Integer) mode : 0;
    }

    /** Streams the microphone (16 kHz mono 16-bit PCM) to the TV until stopVoice. */
    public void startVoice() {
        // Nothing happens when a stream already runs or the client is not configured; the start
        // packet is queued before the recorder exists.
        if (recorder != null || !send(builder.getVoiceStartCommand())) return;
        int rate = 16000;
        // At least 3200 bytes, which is 100 ms of 16 kHz 16-bit mono audio: 16000 samples × 2
        // bytes per second, divided by 10.
        int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 3200);
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, rate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
        } catch (RuntimeException e) {
            // If the recorder fails to build or start, the voice session the TV was just told
            // about is ended and the error is reported.
            recorder = null;
            write(builder.getVoiceEndCommand());
            post(l -> l.onError(this, e));
            return;
        }
        // Queued after the start packet and before any PCM, since everything goes through the
        // single writer thread.
        write(builder.buildVoiceConfigPacket(rate, 1, 16));
        // The thread keeps its own reference and stops once recorder no longer equals it, after
        // stopVoice or close, or when read returns a negative error code.
        AudioRecord record = recorder;
        new Thread(() -> {
            byte[] buffer = new byte[size];
            while (recorder == record) {
                int n = record.read(buffer, 0, buffer.length);
                // Only the n bytes read are copied, so a short read sends a short packet and the
                // buffer can be reused.
                if (n > 0) write(builder.buildVoiceDataPacket(Arrays.copyOf(buffer, n)));
                else if (n < 0) break;
            }
            // The capture thread owns release; stopVoice only stops the recorder.
            record.release();
        }, TAG + ".voice").start();
    }

    public void stopVoice() {
        AudioRecord record = recorder;
        if (record == null) return;
        // Nulling first ends the capture loop at its next check; the end packet is queued after
        // any PCM already written.
        recorder = null;
        record.stop();
        write(builder.getVoiceEndCommand());
    }

    public void takeBugReport() {
        send(PacketBuilder.BUG_REPORT_COMMAND);
    }

    public void cancelBugReport() {
        send(builder.getCancelBugReportCommand());
    }

    /** Gives up pairing: the link is closed. */
    public void cancelPairing() {
        close();
    }

    /** Answers the TV's pairing request with the code it shows. */
    public void setPairingSecret(String code) {
        try {
            // Example: with phone key P, TV key T and code " ab12 ", the digest is SHA-256 over
            // encoded P, then encoded T, then the UTF-8 bytes of "AB12"; any other order gives a
            // different digest.
            Certificate[] mine = socket.getSession().getLocalCertificates();
            Certificate[] tv = socket.getSession().getPeerCertificates();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(mine[0].getPublicKey().getEncoded());
            digest.update(tv[0].getPublicKey().getEncoded());
            digest.update(code.trim().toUpperCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            // Uses write rather than send, because the client is not configured while pairing.
            write(builder.buildSecretPacket(digest.digest()));
        } catch (Exception e) {
            // A socket not yet published (null) or a session without certificates also ends up
            // here as onError.
            post(l -> l.onError(this, e));
        }
    }

    @Override
    public String toString() {
        return "RemoteClient{" + info + "}";
    }

    /** A packet was to be sent before the TV accepted the configuration. */
    public static class UnconfiguredDeviceException extends Exception {
        public UnconfiguredDeviceException() {
            super("The TV has not accepted the configuration yet");
        }
    }

    /** The TV did not answer a query in time. */
    public static class InputTimeoutException extends Exception {
        public InputTimeoutException() {
            super("No answer from the TV in time");
        }
    }

    /**
     * What happens on the link, each call on the handler given to connect. Override what is needed.
     */
    public abstract static class Listener {
        public void onConnecting(RemoteClient client) { }
        public void onConnected(RemoteClient client) { }
        public void onConnectFailed(RemoteClient client) { }
        public void onDisconnected(RemoteClient client) { }
        public void onReady(RemoteClient client) { }
        public void onDisposed(RemoteClient client) { }
        public void onPairingRequired(RemoteClient client) { }
        public void onConfigurationAccepted(RemoteClient client) { }
        public void onConfigurationRejected(RemoteClient client, int statusCode) { }
        public void onCapabilities(RemoteClient client, TvCapabilities capabilities) { }
        public void onShowIme(RemoteClient client, EditorInfo editorInfo, boolean restarting, ExtractedText text) { }
        public void onHideIme(RemoteClient client) { }
        public void onCompletions(RemoteClient client, CompletionInfo[] completions) { }
        public void onAsset(RemoteClient client, String name, Map<String, String> metadata, byte[] data) { }
        public void onBugReportStatus(RemoteClient client, int status) { }
        public void onReceivedBundle(RemoteClient client, int statusCode, Bundle data) { }
        public void onDeveloperStatus(RemoteClient client, boolean developerModeOn) { }
        public void onError(RemoteClient client, Exception error) { }
        public void onErrorCode(RemoteClient client, int errorCode) { }
    }
}
