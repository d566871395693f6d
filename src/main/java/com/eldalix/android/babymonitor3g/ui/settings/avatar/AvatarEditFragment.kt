/*
 * Lets the user create or edit an avatar (name, breed, sex, birthday and a round profile photo)
 * and saves it through an AvatarEditor obtained from AvatarsManager. onViewCreated fills the
 * fields from the editor, attaches the listeners, and from then on the text watchers keep the
 * dirty flag that decides whether leaving asks for confirmation. A photo goes from the image
 * chooser through an optional storage permission request to the crop screen, then back through
 * onActivityResult into profileImageUri. saveAvatar copies the fields into the editor and calls
 * save. Sex, birthday and the picked image survive recreation through onSaveInstanceState and
 * onViewStateRestored.
 */
package com.eldalix.android.babymonitor3g.ui.settings.avatar

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.core.DefaultValues
import com.eldalix.android.babymonitor3g.manager.PermissionManager
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.settings.SexPickerDialogFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.android.babymonitor3g.utils.getSexLabel
import com.eldalix.android.babymonitor3g.utils.hideKeyboard
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarEditor
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsManager
import com.eldalix.ttm.backend.app.types.Sex
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile
import com.eldalix.ttm.backend.database.model.DbAvatar
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Date

/**
 * Receives the sex picker's choice through SexPickerDialogFragment.Listener, which lands in
 * onSexSelected.
 */
class AvatarEditFragment : BaseFragment(R.layout.avatar_edit_fragment), SexPickerDialogFragment.Listener {
    private val args by navArgs<AvatarEditFragmentArgs>()

    /**
     * Null means no birthday has been chosen yet and the avatar has none stored, so saveAvatar
     * leaves the editor's date untouched.
     */
    private var birthday: Calendar? = null
    /**
     * Assigned in onViewCreated from the editor, so it must not be read before the view exists;
     * onSaveInstanceState relies on that order.
     */
    private lateinit var sex: Sex
    /**
     * Set only after a successful crop or a state restore; when non-null, saveAvatar uploads the
     * image currently shown in the avatar view.
     */
    private var profileImageUri: Uri? = null
    /**
     * Holds the chosen image while the storage permission request is pending, between
     * onActivityResult and onRequestPermissionsResult.
     */
    private var pendingImageUri: Uri? = null

    /**
     * Set by any text change in the four fields or by a new cropped photo, and never cleared;
     * while it is true, leaving asks before discarding.
     */
    private var dirty = false
    private lateinit var editor: AvatarEditor

    override fun onBackPressed(): Boolean {
        // Returning true marks the back press as handled, because leaveFragmentIfPossible does the
        // navigation itself.
        return leaveFragmentIfPossible()
    }

    override fun isPortraitOnly(): Boolean {
        // True only on phones hosted by MainActivity. On a tablet, or in any other host activity,
        // rotation stays free.
        return !AndroidUtils.isTablet() && activity is MainActivity
    }

    private fun onNavigationClick() = leaveFragmentIfPossible()

    private fun handleMenuItem(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * With unsaved changes, a confirmation dialog is shown and navigateUp runs only from its
     * positive action. Otherwise it navigates up at once. The result is always true.
     */
    private fun leaveFragmentIfPossible(): Boolean {
        if (dirty) {
            CommonDialog.showMessageDialog(activity!!,
                    getString(R.string.discard_changes_dialog_message), {
                findNavController().navigateUp()
            }, getString(R.string.discard_changes_dialog_title))
        } else {
            findNavController().navigateUp()
        }
        return true
    }

    private fun updateSaveButtonState() {
        // Assumes the save action is the first item of menu_avatar_edit, so this must run only
        // after inflateMenu in onViewCreated. A blank or whitespace-only name disables it.
        requireView().findViewById<Toolbar>(R.id.toolbar).menu
                .getItem(0).isEnabled = !requireView().findViewById<TextInputEditText>(R.id.etName).text.isNullOrBlank()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Second and third steps of the photo flow begun in requestImagePick: the chooser result
        // leads to cropping, and the crop result becomes the new photo.
        when (requestCode) {
            CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                val imageUri = CropImage.getPickImageResultUri(context!!, data)

                // Reading the picked image may need the storage permission first.
                if (CropImage.isReadExternalStoragePermissionsRequired(context!!, imageUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    pendingImageUri = imageUri
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_READ_EXTERNAL_STORAGE)
                } else {
                    // no permissions required or already granted, can start crop image activity
                    startCropActivity(imageUri)
                }
            }

            // On a cancelled crop, result may be null and neither branch runs, so the previous
            // photo stays.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = data?.getParcelableExtra<CropImage.ActivityResult>(
                        CropImage.CROP_IMAGE_EXTRA_RESULT)
                if (resultCode == Activity.RESULT_OK) {
                    // The crop was requested at 720 by 720, so the displayed and later saved image
                    // has that size.
                    profileImageUri = result!!.uri
                    requireView().findViewById<CircleImageView>(R.id.imageViewDog).setImageURI(profileImageUri)
                    // Set by hand because a new photo changes no text field, so no text watcher
                    // fires.
                    dirty = true
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result!!.error.printStackTrace()
                }
            }
        }
    }

    /**
     * Final step of the permission branch: the stored URI is cropped only if the first result is a
     * grant; on denial the pick is silently dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
            val pending = pendingImageUri
            // Cleared before the check so that a later permission result cannot start a crop with
            // a stale URI.
            pendingImageUri = null
            if (pending != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                startCropActivity(pending)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These three keys are read back in onViewStateRestored; a null birthday or URI is stored
        // as null and skipped on restore.
        outState.putParcelable("selectedProfileImage", profileImageUri)
        outState.putSerializable("selectedSex", sex)
        outState.putSerializable("selectedBirthday", birthday)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        activity?.apply {
            // Hides the keyboard of whichever view still has focus when the screen stops.
            hideKeyboard(this, currentFocus)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The menu click listener handles save here and passes every other item on to the default
        // options handling.
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                onNavigationClick()
            }
            inflateMenu(R.menu.menu_avatar_edit)
            setOnMenuItemClickListener {
                return@setOnMenuItemClickListener if (it.itemId == R.id.save) {
                    saveAvatar()
                    true
                } else {
                    handleMenuItem(it)
                }
            }
        }

        val avatarsManager = AvatarsManager()
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)

        // A null avatar argument means creation mode: a close icon instead of back, no delete
        // button, and an editor without an existing avatar.
        if (args.avatar == null) {
            toolbar.title = getString(R.string.avatar_create_new)
            toolbar.setNavigationIcon(R.drawable.ic_close_cross_grey)
            requireView().findViewById<MaterialButton>(R.id.btnDelete).visibility = View.GONE
            editor = avatarsManager.editorForAvatar(null)
        } else {
            toolbar.title = getString(R.string.avatar_edit_title)
            editor = avatarsManager.editorForAvatar(args.avatar)
        }

        // The fields are filled before the text watchers are attached further down, so this first
        // fill does not mark the screen dirty.
        requireView().findViewById<TextInputEditText>(R.id.etName).let {
            it.setText(editor.name)
        }

        requireView().findViewById<TextInputEditText>(R.id.etBreed).let {
            it.setText(editor.breed)
        }

        editor.sex.let {
            sex = it
            requireView().findViewById<TextInputEditText>(R.id.etSex).let {
                it.setText(getSexLabel(sex))
            }
        }

        editor.birthDate?.let { date ->
            requireView().findViewById<TextInputEditText>(R.id.etBirthday).let {
                it.setText(TimeUtilities.formatDate(date.time))
                // Kept as a Calendar so the date picker can read year, month and day from it as
                // its default.
                birthday = Calendar.getInstance().apply {
                    timeInMillis = date.time
                }
            }
        }

        // Stored image bytes are decoded into a bitmap; without any, the app-wide default avatar
        // is shown.
        editor.profileImageData?.let {
            val image = BitmapFactory.decodeByteArray(it, 0, it.size)
            val drawable = BitmapDrawable(resources, image)
            requireView().findViewById<CircleImageView>(R.id.imageViewDog).setImageDrawable(drawable)
        } ?: run {
            requireView().findViewById<CircleImageView>(R.id.imageViewDog).setImageDrawable(DefaultValues.getDefaultAvatar())
        }

        // Run once after the name field is filled, so an existing avatar starts with save enabled
        // and a new one with it disabled.
        updateSaveButtonState()
        requireView().findViewById<MaterialButton>(R.id.btnDelete).setOnClickListener {
            CommonDialog.showYesNoDialog(activity!!, getString(R.string.avatar_delete_dialog_text), {
                val progress = ProgressDialog(context, R.style.RoundedAlertDialog).apply {
                    setMessage(getString(R.string.avatar_deleting_in_progress))
                    setCancelable(false)
                    show()
                }
                // The callback signals success by a null exception; only then does the screen
                // close, otherwise a failure dialog appears.
                editor.deleteAvatar(object : ErrorCallback {
                    override fun onError(e: java.lang.Exception?) {
                        if (e == null) {
                            progress.dismiss()
                            findNavController().navigateUp()
                        } else {
                            progress.dismiss()
                            CommonDialog.showFailureDialog(requireActivity())
                        }
                    }
                })
            }, getString(R.string.avatar_delete_dialog_title))
        }
        requireView().findViewById<CircleImageView>(R.id.imageViewDog).setOnClickListener {
            requestImagePick()
        }
        requireView().findViewById<FloatingActionButton>(R.id.btnPickImage).setOnClickListener {
            requestImagePick()
        }
        requireView().findViewById<TextInputEditText>(R.id.etBirthday).setOnClickListener {
            // Clearing focus keeps the keyboard from staying attached to the text field that was
            // active.
            activity?.currentFocus?.clearFocus()
            val now = Calendar.getInstance()
            // The picker opens on the saved birthday, or on today when none has been chosen.
            val selectedBirthday = birthday ?: Calendar.getInstance()

            SpinnerDatePickerDialogBuilder()
                    .context(activity)
                    .callback { view, year, monthOfYear, dayOfMonth ->
                        Calendar.getInstance().apply {
                            set(Calendar.YEAR, year)
                            set(Calendar.MONTH, monthOfYear)
                            set(Calendar.DAY_OF_MONTH, dayOfMonth)
                            // The new Calendar starts from the current moment and only year, month
                            // and day are replaced, so the time of day is when the user picked.
                            // Setting the text fires the birthday watcher, which marks the screen
                            // dirty.
                            requireView().findViewById<TextInputEditText>(R.id.etBirthday).setText(TimeUtilities.formatDate(timeInMillis))
                            birthday = this
                        }
                    }
                    .spinnerTheme(R.style.DatePickerSpinner)
                    .defaultDate(selectedBirthday.get(Calendar.YEAR), selectedBirthday.get(Calendar.MONTH), selectedBirthday.get(Calendar.DAY_OF_MONTH))
                    .maxDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                    .minDate(1920, 0, 1)
                    .showTitle(true)
                    .build()
                    .show()
        }


        requireView().findViewById<TextInputEditText>(R.id.etSex).setOnClickListener {
            activity?.currentFocus?.clearFocus()
            // The choice does not come back here; it arrives later in onSexSelected.
            SexPickerDialogFragment().apply {
                arguments = Bundle()
            }.show(childFragmentManager, SEX_DIALOG_TAG)
        }

        // All four watchers only mark the screen dirty. Because the birthday and sex fields are
        // filled by code, their watchers fire from those pickers' setText calls.
        requireView().findViewById<TextInputEditText>(R.id.etBirthday).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dirty = true
            }
        })

        requireView().findViewById<TextInputEditText>(R.id.etSex).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dirty = true
            }
        })

        requireView().findViewById<TextInputEditText>(R.id.etBreed).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dirty = true
            }
        })

        requireView().findViewById<TextInputEditText>(R.id.etName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dirty = true
                // Keeps the save action in step with the name: typing "Rex" enables it, deleting
                // back to "" disables it again.
                updateSaveButtonState()
            }
        })

        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutBirthday).isHintAnimationEnabled = true
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutSex).isHintAnimationEnabled = true
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).isHintAnimationEnabled = true
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutBreed).isHintAnimationEnabled = true
    }

    /**
     * Runs after onViewCreated, so these values override what was loaded from the editor. Their
     * setText calls go through the text watchers and so set dirty.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.getParcelable<Uri>("selectedProfileImage")?.let {
            profileImageUri = it
            requireView().findViewById<CircleImageView>(R.id.imageViewDog).setImageURI(profileImageUri)
        }
        savedInstanceState?.getSerializable("selectedSex")?.let {
            (it as? Sex)?.let {
                sex = it
                requireView().findViewById<TextInputEditText>(R.id.etSex).let {
                    it.setText(getSexLabel(sex))
                }
            }
        }
        savedInstanceState?.getSerializable("selectedBirthday")?.let {
            (it as? Calendar)?.let {
                birthday = it
                requireView().findViewById<TextInputEditText>(R.id.etBirthday).let { field ->
                    field.setText(TimeUtilities.formatDate(it.timeInMillis))
                }
                requireView().findViewById<TextInputEditText>(R.id.etSex).let { field ->
                    field.setText(getSexLabel(sex))
                }
            }
        }
    }

    override fun onSexSelected(male: Boolean) {
        // Setting the field text fires its watcher, which marks the screen dirty.
        this.sex = if (male) Sex.MALE else Sex.FEMALE
        requireView().findViewById<TextInputEditText>(R.id.etSex).setText(getSexLabel(sex))
    }

    private fun startCropActivity(imageUri: Uri) {
        // Crops to a 1:1 oval resized exactly to 720 by 720 with rotation and flipping turned off.
        // The result returns to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setAllowRotation(false)
                .setAllowFlipping(false)
                .setAspectRatio(1, 1)
                .setRequestedSize(720, 720, CropImageView.RequestSizeOptions.RESIZE_EXACT)
                .setCropShape(CropImageView.CropShape.OVAL)
                .start(activity!!, this)
    }

    private fun saveAvatar() {
        val nameView = requireView().findViewById<TextInputEditText>(R.id.etName)

        // A blank name stops the save before any progress dialog appears; the error is shown on
        // the field, which also takes focus.
        if (nameView.text.isNullOrBlank()) {
            nameView.error = getString(R.string.name_required_message)
            nameView.requestFocus()
            return
        }

        // Not cancelable, so the user cannot leave while the save is running; both callback paths
        // dismiss it.
        val progress = ProgressDialog(context, R.style.RoundedAlertDialog).apply {
            setMessage(getString(R.string.avatar_saving))
            setCancelable(false)
            show()
        }

        editor.name = nameView.text.toString()
        editor.sex = sex
        editor.breed = requireView().findViewById<TextInputEditText>(R.id.etBreed).text.toString()
        // With no chosen birthday, editor.birthDate is left as loaded from the avatar.
        birthday?.let {
            editor.birthDate = Date(it.timeInMillis)
        }

        // Only a newly picked photo is sent. The bitmap is taken from the displayed drawable, not
        // from the URI, and compressed to JPEG at quality 80; the same bytes go both into the
        // uploaded ParseFile and into profileImageData.
        profileImageUri?.let {
            val drawable = requireView().findViewById<CircleImageView>(R.id.imageViewDog).drawable as BitmapDrawable
            val bitmap = drawable.bitmap
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            val byteArray = stream.toByteArray()
            val file = ParseFile("profileImage.jpg", byteArray).apply {
                contentType = ParseFile.ContentType.jpeg
            }

            editor.profileImageFile = file
            editor.profileImageData = byteArray
        }

        val callback = object : AvatarEditor.EditAvatarCallback {
            override fun onSuccess(avatar: DbAvatar) {
                progress.dismiss()
                findNavController().navigateUp()
            }
            override fun onError(e: java.lang.Exception) {
                progress.dismiss()
                CommonDialog.showFailureDialog(requireActivity())
            }
        }
        // uploads the new profile image first when there is one, then saves the avatar
        editor.save(callback)

        // editor.isPersisted is read right after save is started. The event is logged only when
        // the screen came from parent settings and the avatar is not yet persisted.
        if (args.isFromParentSettings) {
            logParentAddAvatar(editor.isPersisted)
        }
    }

    private fun logParentAddAvatar(updateAvatar: Boolean) {
        if (!updateAvatar) {
            AnalyticsEventLogger.getInstance().inbound.logEvent("parent_add_avatar", null)
        }
    }

    private fun requestImagePick() {
        // While the monitoring station is ready, photo picking is blocked and only a toast is
        // shown.
        if (MonitorService.isStationReady) {
            Toast.makeText(MyApp.appContext, "Editing photos during monitoring is not possible in this version.", Toast.LENGTH_LONG).show()
        } else {
            // The grant and denial callbacks both open the same image chooser, so the pick
            // continues whatever the outcome of the camera permission.
            PermissionManager.askForCameraPermission(this, {
                startActivityForResult(CropImage.getPickImageChooserIntent(activity!!), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
            }, {
                startActivityForResult(CropImage.getPickImageChooserIntent(activity!!), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
            }, false)
        }
    }

    companion object {
        private const val SEX_DIALOG_TAG = "sexPickerDialog"
        /**
         * Request code that lets onRequestPermissionsResult recognise the storage permission
         * request made in onActivityResult.
         */
        private const val REQUEST_READ_EXTERNAL_STORAGE = 201
    }
}
