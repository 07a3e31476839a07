/*
 * Empty class with no fields, so it carries no data.
 */
package com.eltetor.zhitian.data;

public class Unsplash {
}
