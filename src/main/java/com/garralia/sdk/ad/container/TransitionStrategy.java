package com.garralia.sdk.ad.container;

/**
 * How a {@link TransitionController} moves a click between views; this build has one way.
 */
public class TransitionStrategy {
}
