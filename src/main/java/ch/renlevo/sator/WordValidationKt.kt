/*
 * The accessor's !! relies on getWordValidation building the instance when none exists.
 */
@file:JvmName("WordValidationKt")

package ch.renlevo.sator

import android.app.Application

/**
 * Provide the instance of the WordValidation class when needed.
 */
fun wordValidation(application: Application): WordValidation {
    return WordValidation.getWordValidation(application)!!
}
