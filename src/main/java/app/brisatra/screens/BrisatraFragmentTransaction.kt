package app.brisatra.screens

import com.brisatra.core.flow.controller.AnimationDirection

/**
 * Hlavna definicia transakcie vratane informacii o animacii
 *
 * @property childFragment konkretny podradeny fragment do ktoreho sa prechadza
 * @property flowFinishedAction definuje metodu, ktora sa volá po dokončení flow
 * @property tag konkretny tag nastaveny subfragmentu
 * @property animation smer animacie prechodu
 *
 * @see BrisatraBaseFragment
 */
internal data class BrisatraFragmentTransaction(
    val childFragment: BrisatraBaseFragment,
    val flowFinishedAction: (() -> Unit)? = null,
    val tag: String,
    val animation: AnimationDirection,
)
