// Stand-in for Firebase's entry object (Firebase needs Google Play services, which a device here lacks).
package com.google.firebase

object Firebase
