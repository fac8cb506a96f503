/*
 * Concrete registry whose behaviour is all inherited from ServantRegistry.Abstract.
 */
package com.renrilia.backend.impl;

import com.renrilia.backend.ServantRegistry;

public class ServantRegistryImpl extends ServantRegistry.Abstract {
}
