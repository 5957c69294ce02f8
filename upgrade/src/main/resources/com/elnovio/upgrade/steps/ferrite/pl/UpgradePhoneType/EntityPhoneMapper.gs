package gw.api.phone

/**
 * Copied by the upgrade tools (UpgradePhoneType step): the phone columns of one entity, each as
 * country code, number and extension property, as the generated <Entity>PhoneMappers classes
 * build them.
 */
class EntityPhoneMapper {

  var _entityType : Type as readonly EntityType
  var _phoneColumns = new java.util.ArrayList<String[]>()

  construct(entityType : Type) {
    _entityType = entityType
  }

  function withPhoneColumns(countryCodeProperty : String, phoneProperty : String, extensionProperty : String) : EntityPhoneMapper {
    _phoneColumns.add({countryCodeProperty, phoneProperty, extensionProperty})
    return this
  }

  property get PhoneColumns() : java.util.List<String[]> {
    return _phoneColumns
  }
}
