// Stand-in for the slider library's DescriptionAnimation: slides here have no description to animate.
package com.potyvideo.slider.library.Animations;

public class DescriptionAnimation {
}
