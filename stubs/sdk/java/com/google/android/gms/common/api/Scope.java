package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Scope: a token naming a permission a client asks for.
 */
public final class Scope
{
}
