/*
 * Groups static helpers, callable from Java through @JvmStatic, for linear value mapping, getting
 * an activity's view-model store and factory from a fragment, building strings, small map and ref
 * constructors, merging ProtoBuf types and posting a wizard step to an EventBus. No method keeps
 * state between calls. Methods that take a StringBuilder append to the caller's instance and
 * return or leave all of its content, not just the added part.
 */
package app.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import net.time4j.engine.ChronoElement
import org.greenrobot.eventbus.EventBus
import org.xmlpull.v1.XmlPullParser

object Utilities {
    /**
     * Shifts by base, scales, then shifts by offset, e.g. value 10, base 2, scale 0.5, offset 1
     * gives (10 - 2) * 0.5 + 1 = 5.
     */
    @JvmStatic
    fun mapFloat(value: Float, base: Float, scale: Float, offset: Float): Float =
        (value - base) * scale + offset

    /**
     * Multiplies before dividing, so value * multiplier can wrap on overflow. The integer division
     * truncates toward zero, e.g. 5, 3, 2, 1 gives 15 / 2 = 7, plus 1 is 8. A divisor of 0 throws
     * ArithmeticException.
     */
    @JvmStatic
    fun mapInt(value: Int, multiplier: Int, divisor: Int, offset: Int): Int =
        value * multiplier / divisor + offset

    /**
     * Returns the host activity's default factory, so view models made with it are scoped to the
     * activity and shared by its fragments.
     */
    @JvmStatic
    fun getActivityViewModelFactory(fragment: Fragment, caller: String, origin: String): ViewModelProvider.Factory {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        val activity = fragment.requireActivity()
        return activity.defaultViewModelProviderFactory
    }

    @JvmStatic
    fun getActivityViewModelStore(fragment: Fragment, caller: String, origin: String): ViewModelStore {
        val activity = fragment.requireActivity()
        return activity.viewModelStore
    }

    // offset is counted back from the end of the list
    @JvmStatic
    fun getFromEnd(list: List<*>, offset: Int): Any? = list[list.size + offset]

    /**
     * Capacity only sizes the initial buffer and does not limit the result. A null text is
     * appended as "null".
     */
    @JvmStatic
    fun sizedTextAndInt(capacity: Int, text: String?, number: Int): String =
        StringBuilder(capacity).append(text).append(number).toString()

    @JvmStatic
    fun sizedTextIntTextInt(capacity: Int, text: String?, number: Int, secondText: String?, secondNumber: Int): String =
        StringBuilder(capacity).append(text).append(number).append(secondText).append(secondNumber).toString()

    @JvmStatic
    fun sizedTwoTexts(capacity: Int, first: String?, second: String?): String =
        StringBuilder(capacity).append(first).append(second).toString()

    @JvmStatic
    fun sizedThreeTexts(capacity: Int, first: String?, second: String?, third: String?): String =
        StringBuilder(capacity).append(first).append(second).append(third).toString()

    /**
     * Appends a space and the view's own string, then its adapter, layout manager and context.
     * Each of these is rendered through toString, with a null adapter or layout manager shown as
     * "null".
     */
    @JvmStatic
    fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
        builder.append(" " + view + ", adapter:" + view.adapter + ", layout:" + view.layoutManager + ", context:" + view.context)
        return builder.toString()
    }

    @JvmStatic
    fun classNameWithText(type: Class<*>, builder: StringBuilder, text: String?): String {
        builder.append(type.name)
        builder.append(text)
        return builder.toString()
    }

    /**
     * Kotlin's nullable plus renders a null text as "null", so textPlusChar(null, 'a') gives
     * "nulla". The same applies to the other text-plus helpers below.
     */
    @JvmStatic
    fun textPlusChar(text: String?, ch: Char): String = text + ch

    @JvmStatic
    fun textPlusDouble(text: String?, number: Double): String = text + number

    @JvmStatic
    fun textPlusInt(text: String?, number: Int): String = text + number

    @JvmStatic
    fun textIntText(text: String?, number: Int, suffix: String?): String = text + number + suffix

    @JvmStatic
    fun textIntTextInt(text: String?, number: Int, secondText: String?, secondNumber: Int): String =
        text + number + secondText + secondNumber

    @JvmStatic
    fun textIntTextIntText(
        text: String?, number: Int, secondText: String?, secondNumber: Int, suffix: String?
    ): String = text + number + secondText + secondNumber + suffix

    @JvmStatic
    fun textPlusLong(text: String?, number: Long): String = text + number

    @JvmStatic
    fun textFragmentText(text: String?, fragment: Fragment?, suffix: String?): String = text + fragment + suffix

    @JvmStatic
    fun textPlusObject(text: String?, value: Any?): String = text + value

    @JvmStatic
    fun textPlusText(text: String?, other: String?): String = text + other

    @JvmStatic
    fun threeTexts(first: String?, second: String?, third: String?): String = first + second + third

    @JvmStatic
    fun appendIntAndChar(builder: StringBuilder, number: Int, ch: Char): String {
        builder.append(number)
        builder.append(ch)
        return builder.toString()
    }

    @JvmStatic
    fun appendIntAndText(builder: StringBuilder, number: Int, text: String?): String {
        builder.append(number)
        builder.append(text)
        return builder.toString()
    }

    @JvmStatic
    fun appendTwoTexts(builder: StringBuilder, first: String?, second: String?): String {
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    @JvmStatic
    fun appendElementName(element: ChronoElement<*>, builder: StringBuilder): String {
        builder.append(element.name())
        return builder.toString()
    }

    /**
     * positionDescription is the parser's own text for its current location, with the text
     * appended after it.
     */
    @JvmStatic
    fun appendPositionDescription(parser: XmlPullParser, builder: StringBuilder, text: String?): String {
        builder.append(parser.positionDescription)
        builder.append(text)
        return builder.toString()
    }

    @JvmStatic
    fun builderOfChar(ch: Char): StringBuilder = StringBuilder().append(ch)

    @JvmStatic
    fun sizedBuilderOf(capacity: Int, text: String?): StringBuilder = StringBuilder(capacity).append(text)

    @JvmStatic
    fun builderOf(text: String?): StringBuilder = StringBuilder().append(text)

    @JvmStatic
    fun builderOfTextTypeText(text: String?, marker: SimpleTypeMarker?, suffix: String?): StringBuilder =
        StringBuilder().append(text).append(marker).append(suffix)

    /**
     * HashMap accepts null for both key and value, so a null key still yields a one-entry map.
     */
    @JvmStatic
    fun singletonIntMap(key: String?, value: Int?): HashMap<String?, Int?> {
        val map = HashMap<String?, Int?>()
        map.put(key, value)
        return map
    }

    /**
     * The non-null assertion throws NullPointerException when value is null. The returned ref is
     * new and its element starts at 0.
     */
    @JvmStatic
    fun newIntRef(value: Any?): Ref.IntRef {
        value!!
        return Ref.IntRef()
    }

    /**
     * newBuilder(type) starts from a copy of type. mergeFrom then overlays the fields set in
     * other, replacing singular fields and appending repeated ones. buildPartial returns without
     * checking required fields.
     */
    @JvmStatic
    fun mergeTypes(type: ProtoBuf.Type, other: ProtoBuf.Type): ProtoBuf.Type {
        val builder = ProtoBuf.Type.newBuilder(type)
        builder.mergeFrom(other)
        return builder.buildPartial()
    }

    @JvmStatic
    fun putFourEntries(
        firstKey: Char, map: MutableMap<Char, String?>, firstValue: String?, secondKey: Char, secondValue: String?,
        thirdKey: Char, thirdValue: String?, fourthKey: Char, fourthValue: String?
    ) {
        // Entries are put in order, so if two keys are equal the later value wins, e.g. secondKey
        // == firstKey leaves secondValue.
        map.put(firstKey, firstValue)
        map.put(secondKey, secondValue)
        map.put(thirdKey, thirdValue)
        map.put(fourthKey, fourthValue)
    }

    @JvmStatic
    fun sendWizardEvent(step: Int, bus: EventBus) {
        bus.post(WizardEvent(step))
    }

    @JvmStatic
    fun appendTextCharText(builder: StringBuilder, text: String?, ch: Char, suffix: String?) {
        builder.append(text)
        builder.append(ch)
        builder.append(suffix)
    }

    /**
     * toString turns null into "null", so lengthPlus(null, 2) gives 4 + 2 = 6.
     */
    @JvmStatic
    fun lengthPlus(text: String?, extra: Int): Int = text.toString().length + extra

    @JvmStatic
    fun builderOfTextIntText(text: String?, number: Int, suffix: String?): StringBuilder =
        StringBuilder().append(text).append(number).append(suffix)

    @JvmStatic
    fun builderOfTwoTexts(first: String?, second: String?): StringBuilder =
        StringBuilder().append(first).append(second)

    @JvmStatic
    fun builderOfThreeTexts(first: String?, second: String?, third: String?): StringBuilder =
        StringBuilder().append(first).append(second).append(third)

    /**
     * Throws NullPointerException when value is null. The returned ref's element starts as null.
     */
    @JvmStatic
    fun newObjectRef(value: Any?): Ref.ObjectRef<Any?> {
        value!!
        return Ref.ObjectRef<Any?>()
    }

    @JvmStatic
    fun appendClassNameAndText(type: Class<*>, builder: StringBuilder, text: String?) {
        builder.append(type.name)
        builder.append(text)
    }

    @JvmStatic
    fun singletonTextMap(key: String?, value: String?): HashMap<String?, String?> {
        val map = HashMap<String?, String?>()
        map.put(key, value)
        return map
    }
}
