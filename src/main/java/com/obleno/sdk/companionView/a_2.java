package com.obleno.sdk.companionView;

/**
 * The public name of CompanionViewListener.
 */
public class a_2 extends CompanionViewListener {
}
