/*
 * Resumes a command save after its audio upload. A successful upload stores the uploaded file on
 * the editor and reruns saveCommand with the owner's stored name, icon and color. A failed upload
 * ends the save with an exception.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFileUploadCallback;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;

public class CommandAudioUploadCallback implements IParseFileUploadCallback {

    public final CommandEditor owner;
    /**
     * CommandEditor passes itself as both owner and editor.
     */
    public final CommandEditor editor;
    public final CommandEditor.EditCommandCallback completion;

    public CommandAudioUploadCallback(CommandEditor commandEditor, CommandEditor commandEditor2, CommandEditor.EditCommandCallback editCommandCallback) {
        this.owner = commandEditor;
        this.editor = commandEditor2;
        this.completion = editCommandCallback;
    }

    @Override
    public void onUploaded(ParseFile parseFile, ParseException parseException) {
        this.editor.audioFile = parseFile;
        this.owner.saveCommand(this.owner.commandName, this.owner.icon, this.owner.color, this.completion);
    }

    @Override
    public void onFailure() {
        this.completion.onFailure(new Exception("Can not save audio file on server"));
    }
}
