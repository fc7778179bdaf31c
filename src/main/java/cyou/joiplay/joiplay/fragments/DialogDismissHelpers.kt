package cyou.joiplay.joiplay.fragments

import com.afollestad.materialdialogs.MaterialDialog

/*
 * The dismiss steps the launcher's dialog callbacks name (FileExtensionFilter kind 0,
 * DialogActionCallback2 kinds 0-2): the held dialog closes; the dialog whose button was pressed is
 * handed over too but left to its own auto-dismiss.
 */

internal fun dismissAndReturn(held: MaterialDialog, pressed: MaterialDialog): Any = held.dismiss()

internal fun dismissDialog(held: MaterialDialog, pressed: MaterialDialog): Any = held.dismiss()

internal fun dismissScopedDialog(held: MaterialDialog, pressed: MaterialDialog): Any = held.dismiss()

internal fun dismissOnPositive(held: MaterialDialog, pressed: MaterialDialog): Any = held.dismiss()
