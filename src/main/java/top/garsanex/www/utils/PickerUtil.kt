/*
 * Builds list-based choice dialogs and a date dialog, reporting choices in the
 * OnOptionsSelectListener shape of three indices plus a view. Each level is a plain AlertDialog
 * item list labelled by toString. The two- and three-level pickers chain levels, so a choice in
 * one level builds and shows the next list, chosen by the indices picked so far. Only the last
 * level calls the listener. The date dialog reports the start of the chosen day.
 */
package top.garsanex.www.utils

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import java.util.Calendar
import java.util.Date

/**
 * 条件选择器（一至三级，逐级选择）与时间选择器，显示文字取自每项的 toString()
 */
class PickerUtil<T> {

    fun initConditionPicker(context: Context, title: String, items: List<T>?, listener: OnOptionsSelectListener): Dialog {
        // A null list shows an empty dialog, and a single-level choice reports the second and
        // third indices as 0.
        return level(context, title, items ?: emptyList()) { o1, v -> listener.onOptionsSelect(o1, 0, 0, v) }
    }

    fun initConditionPicker(context: Context, title: String, options1: List<T>, options2: List<List<T>>,
                            listener: OnOptionsSelectListener): Dialog {
        // Example: picking index 2 in options1 opens options2[2], and picking 1 there reports (2,
        // 1, 0, view).
        return level(context, title, options1) { o1, _ ->
            level(context, title, options2[o1]) { o2, v -> listener.onOptionsSelect(o1, o2, 0, v) }.show()
        }
    }

    fun initConditionPicker(context: Context, title: String, options1: List<T>, options2: List<List<T>>,
                            options3: List<List<List<T>>>, listener: OnOptionsSelectListener): Dialog {
        // The third list shown is options3[o1][o2], so the nested lists must line up with options1
        // and options2 or the lookup throws IndexOutOfBoundsException.
        return level(context, title, options1) { o1, _ ->
            level(context, title, options2[o1]) { o2, _ ->
                level(context, title, options3[o1][o2]) { o3, v -> listener.onOptionsSelect(o1, o2, o3, v) }.show()
            }.show()
        }
    }

    /**
     * 日期选择，type 为年月日时分秒各列是否显示（此处只选日期），start/end 为可选范围
     */
    fun initTimePicker(context: Context, type: BooleanArray, label: Array<String>, listener: (Date, View?) -> Unit,
                       start: Calendar, end: Calendar, selected: Calendar): Dialog {
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            val date = Calendar.getInstance()
            // Clearing first zeroes hour, minute, second and millisecond, so the Date is midnight
            // of the chosen day in the default time zone.
            date.clear()
            date.set(year, month, day)
            // The view argument is always null for the date dialog.
            listener(date.time, null)
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH))
        // Days outside start..end cannot be picked in the dialog.
        dialog.datePicker.minDate = start.timeInMillis
        dialog.datePicker.maxDate = end.timeInMillis
        return dialog
    }

    /**
     * The view passed to onPick is the dialog's own ListView. setItems dialogs dismiss themselves
     * on a click, so each level closes as the next opens.
     */
    private fun level(context: Context, title: String, items: List<T>, onPick: (Int, View) -> Unit): Dialog {
        val builder = AlertDialog.Builder(context)
            .setItems(items.map { it.toString() }.toTypedArray()) { d, which -> onPick(which, (d as AlertDialog).listView) }
        // An empty title leaves the dialog without a title.
        if (title.isNotEmpty()) builder.setTitle(title)
        return builder.create()
    }
}
