/*
 * Kinds of Gosu-hosted source that analyzers can declare support for.
 */
package com.elnovio.upgrade.common.protocol;

public enum GosuSourceKind {
    EntityName,
    GosuProgram,
    GosuTemplate,
    GosuClass,
    PCF,
    Workflow,
    ProductModel,
    DocumentTemplate ,
    DocumentTemplateDescriptor,
    GX,
    DiffTree

}
