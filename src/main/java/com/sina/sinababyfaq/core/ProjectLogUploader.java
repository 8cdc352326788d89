/*
 * Declares an empty class with no fields or methods.
 */
package com.sina.sinababyfaq.core;

public class ProjectLogUploader {

}
