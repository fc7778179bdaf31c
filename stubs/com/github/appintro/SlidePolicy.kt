// Stand-in for AppIntro's com.github.appintro.SlidePolicy (AppIntro is served by no registry here):
// a slide that may keep the user on it until its policy is respected.
package com.github.appintro

interface SlidePolicy {
    val isPolicyRespected: Boolean

    fun onUserIllegallyRequestedNextPage()
}
