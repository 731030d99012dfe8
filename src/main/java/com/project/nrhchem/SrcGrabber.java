package com.project.nrhchem;

/**
 * The type of s3_update's mGrabber field, which nothing sets or reads.
 */
public class SrcGrabber {
}
