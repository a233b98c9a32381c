package com.renrirel.knownuggetssdk.views;

// Base of the views' presenters: releases what the presenter holds.
public interface IBase {

    void destroy();
}
