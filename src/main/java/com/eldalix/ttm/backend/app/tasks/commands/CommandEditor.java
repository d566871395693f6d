/*
 * Creates or edits a command: it records the audio, holds the chosen name, icon and color, saves
 * through the cloud functions and then mirrors the result locally. Recording starts in
 * startRecording; the recorder's listener turns the temp file into a ParseFile on stop and signals
 * that saving is possible. saveCommand uploads new audio first, then creates or updates the
 * command on the server. It then copies the recording into the document folder, writes the
 * database row and posts change notifications. Recording and playback events are posted to the
 * main thread before reaching the UI listeners.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.app.audio.OggPlayer;
import com.eldalix.ttm.backend.app.audio.OggRecorder;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.database.model.DbCommand;

import java.io.File;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

public class CommandEditor implements ManualRelease {

    /**
     * Starting values for new commands; the editing constructor overwrites them from the stored
     * command.
     */
    public static CommandIcon defaultIcon = CommandIcon.STAY;
    public static CommandColor defaultColor = CommandColor.ORANGE;

    public CommandEditorListener listener;
    public CommandEditorRecorderListener recorderListener;
    public CommandEditorPlayerListener playerListener;

    public CommandsDao commandsDao = new CommandsDao();
    public CommandsCloudCode cloudCode = new CommandsCloudCode();
    public FileManager fileManager = new FileManager();

    /**
     * Set only by the no-argument constructor and sent with createCommand.
     */
    public String localId = null;
    /**
     * When null, saveCommand creates a new command; otherwise it updates this one by server id.
     */
    public DbCommand command = null;
    /**
     * Set by a finished recording, restored from stored JSON, or replaced by the uploaded file;
     * its presence is the audio half of the ready-to-save check.
     */
    public ParseFile audioFile;
    public OggRecorder recorder;
    public String commandName;
    public CommandIcon icon = defaultIcon;
    public CommandColor color = defaultColor;

    /**
     * A successful upload schedules the ready-to-save check on the main thread; an error is
     * dropped here.
     */
    public void onUploadResult(Exception e) {
        if (e == null) {
            PlatformThreading.runOnMainThread(this::notifyReadyToSaveLater);
        }
    }

    public boolean hasAudioFile() {
        return audioFile != null;
    }

    public void notifyReadyToSaveState() {
        if (listener != null) {
            // Example: once a recording stops and its audio is stored, recording is false and
            // audioFile is set, so the listener gets true.
            listener.onReadyToSaveStateChanged(hasAudioFile() && !recorder.recording);
        }
    }

    public final void notifyReadyToSaveLater() {
        // Defers the check to the main thread, so recorder callbacks on other threads still reach
        // the listener there.
        PlatformThreading.runOnMainThread(this::notifyReadyToSaveState);
    }

    public final void setupAudioListeners() {
        recorder.listeners.setListener(new OggRecorder.AudioFileRecorderListener() {

            @Override
            public void onVolume(double currentValue) {}

            @Override
            public void onPosition(long currentPosition) {
                PlatformThreading.runOnMainThread(() -> {
                    if (recorderListener != null) {
                        recorderListener.onCurrentTimeUpdated(currentPosition);
                    }
                });
            }

            @Override
            public void onError() {
                PlatformThreading.runOnMainThread(() -> {
                    if (recorderListener != null) {
                        recorderListener.onFinished();
                    }
                    // Clearing makes the UI listener one-shot; later events are dropped until a
                    // new one is set.
                    recorderListener = null;
                });
            }

            @Override
            public void onStopped() {
                // Store data to internal Parse object
                try {
                    // Reads the whole temp recording into memory. A read failure is only printed:
                    // it leaves the previous audioFile in place and skips the ready notice, and
                    // the UI listener below is still released.
                    byte[] fileData = Files.asByteSource(recorder.tempFile).read();
                    audioFile = new ParseFile("commandAudio.ogg", fileData);
                    audioFile.contentType = ParseFile.ContentType.audio;
                    notifyReadyToSaveLater();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PlatformThreading.runOnMainThread(() -> {
                    if (recorderListener != null) {
                        recorderListener.onStarted();
                    }
                    recorderListener = null;
                });
            }

        });

        recorder.player.listeners.setListener(new OggPlayer.AudioFilePlayerListener() {

            @Override
            public void onPosition(long currentPosition) {
                PlatformThreading.runOnMainThread(() -> {
                    if (playerListener != null) {
                        playerListener.onPlaybackTimeUpdated(currentPosition);
                    }
                });
            }

            @Override
            public void onFinished() {
                PlatformThreading.runOnMainThread(() -> {
                    if (playerListener != null) {
                        playerListener.onPlaybackFinished();
                    }
                    playerListener = null;
                });
            }
        });
    }

    public void startRecording() {
        // The volume timer starts before the microphone is attached; recording itself begins only
        // in the attach callback, which passes its argument on to recorder.start.
        recorder.volumeProducer.startTimer();
        recorder.audioManager.attachMicrophone(recorder.inputSource, e -> recorder.start(null, e));
    }

    public final void saveCommand(@Nullable String name,
                             @Nonnull CommandIcon icon,
                             @Nonnull CommandColor color,
                             @Nonnull EditCommandCallback completion) {
        // A new recording goes to the server first; CommandAudioUploadCallback then saves again.
        if (audioFile != null && audioFile.needsUpload) {
            audioFile.upload(new CommandAudioUploadCallback(this, this, completion));
            return;
        }
        // Trimming happens only on the final pass, because the upload branch returns before
        // reaching it.
        if (name != null) {
            name = name.trim();
        }

        // The duration sent to the server is the player's current position.
        long duration = recorder.player.getPosition();

        CommandsCloudCode.EditCommandCallback editCallback = new CommandsCloudCode.EditCommandCallback() {
            @Override
            public void onSuccess(@Nonnull ParseCommand parseCommand) {
                // Looked up before the database write below, so the previous audio file name is
                // still readable.
                DbCommand dbCommand = commandsDao.findByCommandId(parseCommand.objectId);
                if (audioFile != null && audioFile.data != null) {
                    try {
                        // Copies the recording into the document folder under the server-side file
                        // name, then deletes the older local file, if there is one.
                        File targetFile = FileManager.getInstance().getDocumentFile(audioFile.remoteName, "audio");
                        Files.copy(recorder.tempFile, targetFile);
                        if (dbCommand != null && dbCommand.getAudioFileName() != null) {
                            File oldFile = FileManager.getInstance().getDocumentFile(dbCommand.getAudioFileName(), "audio");
                            if (oldFile != null) {
                                oldFile.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A copy or delete failure ends the save before the database row is
                        // written, although the server call has already succeeded.
                        completion.onFailure(e);
                        return;
                    }
                }
                // The database write, sync trigger and change notification all happen before
                // completion, so the caller sees the stored state.
                dbCommand = commandsDao.saveCommand(parseCommand);
                CommandsManager.triggerSync();
                MonitorComm.getEventBus().post(new CommandsDidChangeNotification());
                completion.onSuccess(dbCommand);
                // Only new commands are reported, with the total command count after the save.
                if (command == null) {
                    AnalyticsEventLogger.getInstance().reportCommandCreated(commandsDao.findAllCommands().size());
                }
            }

            @Override
            public void onFailure(@Nonnull Exception e) {
                completion.onFailure(e);
            }
        };

        if (command != null) {
            cloudCode.updateCommand(command.getServerId(), name, icon, color, audioFile, duration, editCallback);
        } else {
            cloudCode.createCommand(localId, name, icon, color, audioFile, duration, editCallback);
        }
    }

    // -------------------------------------------------------------------------------------------
    //  -- Lifecycle --
    // -------------------------------------------------------------------------------------------

    public CommandEditor(@Nonnull DbCommand command) {
        // Fills name, icon and color from the stored command, so a save without changes keeps
        // them.
        this.command = command;

        if (command != null) {
            commandName = command.getName();
            icon = command.getIcon();
            color = command.getColor();
        }

        if ((command != null) && (command.get(DbCommand.parseAudioFileJson)) != null) {
            try {
                // Stored audio metadata becomes the editor's audioFile; any failure in this block
                // is printed and construction continues.
                audioFile = new ParseFile(new JSONObject(command.get(DbCommand.parseAudioFileJson)));
                File targetFile = FileManager.getInstance().getDocumentFile(command.getAudioFileName(), "audio");
                // A recorder on the stored file is set only when stored audio JSON exists and
                // parses. Otherwise a fresh recorder is created before setupAudioListeners runs.
                recorder = new OggRecorder(targetFile);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (recorder == null) {
            recorder = new OggRecorder();
        }
        setupAudioListeners();
    }

    public CommandEditor() {
        // A random UUID identifies the new command in createCommand.
        localId = UUID.randomUUID().toString();
        recorder = new OggRecorder();
        setupAudioListeners();
    }

    /**
     * Final result of saveCommand, including the pass that follows an upload; onSuccess receives
     * the saved database row.
     */
    public interface EditCommandCallback {
        void onSuccess(@Nonnull DbCommand command);
        void onFailure(@Nonnull Exception exception);
    }
}
