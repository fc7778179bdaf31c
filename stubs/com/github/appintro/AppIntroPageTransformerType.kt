// Stand-in for AppIntro's com.github.appintro.AppIntroPageTransformerType (AppIntro is served by no
// registry here): only the Parallax type the app uses.
package com.github.appintro

sealed class AppIntroPageTransformerType {
    class Parallax(
        val titleParallaxFactor: Double = 1.0,
        val imageParallaxFactor: Double = -1.0,
        val descriptionParallaxFactor: Double = 2.0,
        val viewParallaxFactor: Double = descriptionParallaxFactor,
    ) : AppIntroPageTransformerType()
}
