/*
 * Passes each type literal to the inherited Helper together with the key type, the short name
 * "Key" and the name "gw.pl.persistence.core.Key".
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class PersistenceKeyAnalyzer extends AbstractTypesAnalyzer {
   /**
    * Resolved once for each analyzer instance, when it is constructed.
    */
   private final IType _keyType = TypeSystem.getKeyType();

   @Override
   protected void upgradeTypeExpression(TransformationBuilder builder, UsesUpgrader usesUpgrader, ITypeLiteralExpression typeExpr) {
      Helper helper = new Helper(typeExpr, builder, usesUpgrader);
      helper.transform(_keyType, "Key", "gw.pl.persistence.core.Key");
   }
}
