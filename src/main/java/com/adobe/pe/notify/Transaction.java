/*
 * A Requester with no members; the tests pass one to value requests.
 */
package com.adobe.pe.notify;

public class Transaction implements Requester {
}
