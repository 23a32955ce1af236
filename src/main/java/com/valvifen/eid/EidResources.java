/*
 * Empty subclass that makes QPEidR's nested resource id groups reachable under this class name
 * too.
 */
package com.valvifen.eid;

public class EidResources extends QPEidR {

}
