package com.garralia.sdk.ad.container;

/**
 * How a {@link TransitionController} moves a click between views; there is one way.
 */
public class TransitionStrategy {
}
