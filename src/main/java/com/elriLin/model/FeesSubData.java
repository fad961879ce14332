package com.elriLin.model;

/**
 * Item type of FeesDetailsData; no members are used.
 */
public class FeesSubData {
}
