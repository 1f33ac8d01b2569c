/*
 * Car record whose nine fields are all nullable: annualInspectDay and carId are Int, and the other
 * seven are String.
 */
package top.garsanex.www.http.entity

data class Car(val annualInspectDay: Int?,
          val brand: String?,
          val carId: Int?,
          val carOwner: String?,
          val carType: String?,
          val engineNumber: String?,
          val licensePlate: String?,
          val registrationDate: String?,
          val vin: String?) {
}
