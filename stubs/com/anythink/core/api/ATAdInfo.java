// Stand-in for the ad SDK's ATAdInfo (com.anythink, served by no registry): the shown ad, empty here.
package com.anythink.core.api;

public class ATAdInfo {
}
