/*
 * Handles the result of uploading an avatar's profile image, started by AvatarEditor.save. A
 * successful upload stores the returned file on the editor and then runs saveAvatar with the
 * editor's current field values. A failed upload ends the save by passing an error to the caller's
 * callback.
 */
package com.eldalix.ttm.backend.app.tasks.avatars;

import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFileUploadCallback;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;

public class AvatarEditor$1 implements IParseFileUploadCallback {
  public final AvatarEditor outerEditor;
  public final AvatarEditor editor;
  public final AvatarEditor.EditAvatarCallback callback;
  public AvatarEditor$1(AvatarEditor editor1, AvatarEditor editor, AvatarEditor.EditAvatarCallback callback) { this.outerEditor = editor1; this.editor = editor; this.callback = callback; }
  @Override
  public void onUploaded(ParseFile file, ParseException e) {
    // This must be set before saveAvatar runs, because saveAvatar reads the profileImageFile field
    // when it builds the request parameters.
    editor.profileImageFile = file;
    outerEditor.saveAvatar(outerEditor.name, outerEditor.sex, outerEditor.breed, outerEditor.birthDate, callback);
  }
  @Override
  public void onFailure() {
    callback.onError(new Exception("Can not save profile file image on server"));
  }
}
