/*
 * Lets an implementing class hand out its BillingManager to callers.
 */
package com.dalvenix.gogotalk.service.inapp;

public interface BillingProvider {
  BillingManager getBillingManager();
}
