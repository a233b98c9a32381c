/*
 * Open, mutable holder of lesson and card details whose every property subclasses may override.
 */
package com.renrirel.knownuggetssdk.modelClasses.lmsCallback

open class CardInfo{
    open var lessonId: String? = null
    open var lessonName: String? = null
    /**
     * Both serial numbers start at -1 until assigned.
     */
    open var lessonSerialNo: Int = -1

    open var cardId:String? = null
    open var cardSerialNo: Int = -1
    open var cardType: String? = null
    open var cardTitle: String? = null
    /**
     * Nullable and starts at 0.
     */
    open var cardETA: Int?=0

    /**
     * Leaves lessonId, cardId and cardETA out of the text.
     */
    override fun toString(): String {
        return "LessonSerialNo: $lessonSerialNo LessonName: $lessonName CardSerialNo: $cardSerialNo CardType: $cardType CardTitle: $cardTitle"
    }
}
