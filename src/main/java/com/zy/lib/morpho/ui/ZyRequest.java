/*
 * Plain mutable holder filled by the caller; fields left unset stay null or 0.
 */
package com.zy.lib.morpho.ui;

/**
 * Parameters of one reader operation.
 */
public class ZyRequest {
    public String Ks;
    public String idDedo;
    public int retries;
    public int timeout;
    public int formatTemplate;
    public byte[] template;
}
