package com.obleno.sdk.companionView;

/**
 * CompanionViewListener under the name the interactive ads use.
 */
public class CompanionListener extends CompanionViewListener {
}
